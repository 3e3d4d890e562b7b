package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.syvito.helper.StringHelper;
import org.junit.BeforeClass;
import org.junit.Test;
import stubserver.StubServer;

/**
 * Requests to each host the app names reach the stand-in server through the JVM's proxy setting.
 * The app's own loaders (DABIO, DAB, the CC providers, the feed tasks) don't compile yet, so
 * these are plain HttpURLConnection requests on the app's URLs for now.
 */
public class AppServersTest {
    private static final String BOUNDARY = "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    @BeforeClass
    public static void startServer() throws IOException {
        StubServer.start();
    }

    @Test
    public void eachHostAnswersThroughTheProxy() throws IOException {
        String checksums = fetch("GET", "http://norvetro2015.updates.travelguide.example/norvetro2015/D/0/checksums.json", null, null);
        assertTrue(checksums, checksums.contains("\"locationd\":{\"c41d2e8f7b6a4c3d9e0f1a2b3c4d5e62\":"));
        assertTrue(fetch("GET", "http://norvetro2015.updates.travelguide.example/norvetro2015/D/0/l/data/bannerads.json", null, null).contains("bannerad_text"));
        assertTrue(fetch("GET", "http://norvetro2015.travelguide.example/api/locations/?guids=c41d2e8f7b6a4c3d9e0f1a2b3c4d5e62", null, null).contains("\"title\":\"Marina Cafe\""));
        assertTrue(fetch("GET", "http://norvetro2015.travelguide.example/api/themes/?guids=7e2a6f1b3c8d4a5e9f0b2c1d3e4f5a73", null, null).contains("\"title\":\"Events\""));
        fetch("POST", "http://norvetro2015.guideserver.example/user/", "application/json; charset=UTF-8", "{\"pushToken\":\"t1\",\"device_udid\":\"u1\"}");
        assertTrue(fetch("GET", "http://norvetro2015.guideserver.example/user/", null, null).contains("\"pushToken\":\"t1\""));
        assertTrue(fetch("GET", "http://d.images.example/t/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61", null, null).startsWith("\u0089PNG"));
        assertTrue(fetch("GET", "http://d.cityguide.example/t/norvetro2015/c41d2e8f7b6a4c3d9e0f1a2b3c4d5e62", null, null).startsWith("\u0089PNG"));
        assertTrue(fetch("GET", "http://feeds.guide-news.example/norvetro2015/news.rss", null, null).contains("<item><title>New ferry timetable</title>"));
        assertTrue(fetch("GET", "http://gdata.youtube.example/feeds/base/users/norvetro2015/uploads?alt=rss&v=2", null, null).contains("watch?v=a1b2c3"));
        String breaking = fetch("GET", "http://www.news-one.example/appfeed?sect=bn", null, null);
        assertTrue(breaking, breaking.contains("Storm warning") && !breaking.contains("library"));
        assertTrue(fetch("GET", "http://www.news-one.example/appfeed?id=gdr-1001", null, null).contains("<content type=\"html\">&lt;p&gt;The council"));
        assertEquals("1", fetch("GET", "http://www.circulation.example/circ/auth.php?user=reader%40example.com&pw=" + StringHelper.MD5("harbour7") + "&pub=gdr", null, null));
        String tip = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nok\r\n--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"tip\"\r\n\r\nA whale in the bay\r\n--" + BOUNDARY + "\r\n\r\n--" + BOUNDARY + "\r\n";
        assertEquals("1", fetch("POST", "http://dev.news-one.example/app/newstip.php?pub=gdr", "multipart/form-data;boundary=" + BOUNDARY, tip));
        assertTrue(fetch("GET", "http://radio.guide-audio.example/norvetro2015/island-fm.pls", null, null).contains("File1=http://radio.guide-audio.example/"));
    }

    private static String fetch(String method, String url, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
