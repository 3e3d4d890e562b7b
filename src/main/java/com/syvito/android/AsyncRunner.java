/*
 * Performs HTTP requests and returns the response body as a string, either directly, through
 * RequestListener callbacks on the caller's thread, or through those callbacks on a new background
 * thread. URLs that do not start with http: or https: are resolved against baseUrl. GET requests
 * carry the parameters in the query string; every other method is sent as a multipart POST whose
 * text fields come from encodePostBody and whose file parts come from Bundles built by
 * createFileAttachment.
 */
package com.syvito.android;

import android.os.Bundle;

import com.syvito.helper.IOHelper;
import com.facebook.android.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncRunner {
    /**
     * Separator written between the parts of a multipart body and announced in the Content-Type
     * header.
     */
    private static final String BOUNDARY = "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    public final String baseUrl;
    public AsyncRunner(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Each request ends in exactly one callback, chosen by the most specific exception caught;
     * FileNotFoundException and MalformedURLException are subclasses of IOException, so they are
     * caught first.
     */
    public interface RequestListener {
        public void onComplete(final String response);
        public void onIOException(final IOException e);
        public void onFileNotFoundException(final FileNotFoundException e);
        public void onMalformedURLException(final MalformedURLException e);
        public void onError(final Exception e);
    }

    /**
     * Runs on the calling thread; exceptions that are not IOException or one of its subtypes are
     * not caught here and reach the caller.
     */
    public void requestSynchronous(final String url, final Bundle parameters, final String httpMethod,
            final RequestListener listener) {
        try {
            final String resp = requestSynchronous(url, parameters, httpMethod);
            listener.onComplete(resp);
        } catch (final FileNotFoundException e) {
            listener.onFileNotFoundException(e);
        } catch (final MalformedURLException e) {
            listener.onMalformedURLException(e);
        } catch (final IOException e) {
            listener.onIOException(e);
        }
    }

    public void request(final String url, final Bundle parameters,
            final String httpMethod, final RequestListener listener) {
        final String urlStr = url;
        final Bundle params = parameters;
        final String httpMeth = httpMethod;
        final RequestListener listen = listener;
        // Listener callbacks run on this new thread, not on the caller's, so any UI work inside
        // them must be posted back to the main thread.
        new Thread() {
            @Override public void run() {
                try {
                    final String resp = requestSynchronous(urlStr, params, httpMeth);
                    listen.onComplete(resp);
                } catch (final FileNotFoundException e) {
                    listen.onFileNotFoundException(e);
                } catch (final MalformedURLException e) {
                    listen.onMalformedURLException(e);
                } catch (final IOException e) {
                    listen.onIOException(e);
                }
            }
        }.start();
        System.gc();
    }

    public String requestSynchronous(String url, Bundle parameters,
            String httpMethod) throws IOException {

        String resp;
        // Only an "http:" or "https:" prefix counts as absolute. Any other URL is appended to
        // baseUrl.
        if (!url.startsWith("http:") && !url.startsWith("https:")) { url = baseUrl + url; }

        resp = openUrl(url, httpMethod, parameters);
        return resp;
    }

    public static String openUrl(String url, String method, Bundle params)
            throws IOException {
        String response = "";
        // For GET, the encoded parameters follow a question mark appended to the URL, and no
        // request body is written.
        if (method.equals("GET")) {
            url = url + "?" + Util.encodeUrl(params);
        }
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " DAMAndroidSDK");
        // Any method other than GET is sent as POST; Bundle values in params are gathered as file
        // attachments, and all other values become text fields.
        if (!method.equals("GET")) {
            Bundle dataparams = new Bundle();
            for (String key : params.keySet()) {
                if (params.get(key) instanceof Bundle) {
                    dataparams.putBundle(key, params.getBundle(key));
                }
            }

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            try {

            // Body layout: an opening boundary line, each text field followed by a boundary line,
            // a further boundary line, then each file part with its own headers, raw bytes and
            // closing boundary line.
            os.write(("--" + BOUNDARY + "\r\n").getBytes());
            os.write(encodePostBody(params, BOUNDARY).getBytes());
            os.write(("\r\n--" + BOUNDARY + "\r\n").getBytes());


            if(!dataparams.isEmpty()){
                // Construct the multipart request
                for(String key : dataparams.keySet()){
                    // get the parm bundle
                    Bundle dparm = dataparams.getBundle(key);
                    // first write the key name
                    os.write(("Content-Disposition: form-data; name=\""+dparm.getString("name")+"\"; filename=\"" + dparm.getString("path")+ "\"\r\n").getBytes());
                    //write content type
                    os.write(("Content-Type: " + dparm.getString("content-type") + "\r\n\r\n").getBytes());
                    //get file byte data and write for sending
                    byte[] data = IOHelper.getBytes(dparm.getString("filePath"));
                    // The file's bytes are loaded into a single array by IOHelper.getBytes before
                    // being written.
                    os.write(data);
                    os.write(("\r\n--" + BOUNDARY + "\r\n").getBytes());

                }

            }
            os.flush();

            os.close();
            } catch (IOException e) {
                // On a write failure the stream is closed and the connection dropped before the
                // original exception is rethrown.
                try { os.close(); } catch (IOException ignored) { }
                conn.disconnect();
                throw e;
            }
        }
        try {
            // HttpURLConnection throws FileNotFoundException for some error statuses such as 404;
            // the error stream's body is then returned like a normal response, so callers cannot
            // tell it from success by this string alone.
            response = Util.read(conn.getInputStream());
        } catch (FileNotFoundException e) {
            response = Util.read(conn.getErrorStream());
        }
        return response;
    }

    /**
     * Skips Bundle values, which openUrl writes as file parts. For a bundle holding a=1 with
     * boundary B, the result is a Content-Disposition header naming a, a blank line, the value 1,
     * then CRLF, --B and CRLF. A null bundle gives the empty string.
     */
    public static String encodePostBody(Bundle parameters, String boundary) {
        if (parameters == null) return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            if(parameters.get(key) instanceof Bundle) continue;
            sb.append("Content-Disposition: form-data; name=\"" + key +
                    "\"\r\n\r\n" + parameters.getString(key));
            sb.append("\r\n" + "--" + boundary + "\r\n");
        }

        return sb.toString();
    }

    /**
     * Builds the Bundle that openUrl expects for a file part: name becomes the form field, path
     * the filename in the header, content-type the part's type, and filePath the local file whose
     * bytes are sent. Put it under any key of a non-GET request's parameters.
     */
    public static Bundle createFileAttachment(String name, String path,String contentType, File filePath){

        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("path", path);
        b.putString("content-type", contentType);
        b.putString("filePath", filePath.getPath());
        return b;
    }
}
