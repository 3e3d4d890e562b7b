// A plain stand-in for the Facebook SDK's graph requests, a sign-in and posting service that this
// machine can't have. It answers the graph paths the app uses with JSON made from the request and
// ids made on this machine, and keeps what was posted where a test can read it.
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AsyncFacebookRunner {
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static final long userId = ids.incrementAndGet();

    /** Each POST answered: its parameters, with the graph path under "graphPath". */
    public static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /** A GET on a new thread; the listener is called on that thread. */
    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                requestSynchronous(graphPath, new Bundle(), "GET", listener);
            }
        }.start();
    }

    public void requestSynchronous(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
        try {
            listener.onComplete(answer(graphPath, parameters, httpMethod));
        } catch (FileNotFoundException e) {
            listener.onFileNotFoundException(e);
        } catch (FacebookError e) {
            listener.onFacebookError(e);
        }
    }

    private String answer(String graphPath, Bundle parameters, String httpMethod) throws FileNotFoundException {
        if (!facebook.isSessionValid())
            throw new FacebookError("An active access token must be used");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        if ("GET".equals(httpMethod) && graphPath.equals("me")) {
            json.put("id", String.valueOf(userId));
            json.put("name", System.getProperty("user.name"));
            return new JSONObject(json).toString();
        }
        if (!"POST".equals(httpMethod))
            throw new FacebookError("Unsupported request: " + httpMethod + " " + graphPath);
        if (graphPath.equals("me/feed")) {
            json.put("id", userId + "_" + ids.incrementAndGet());
        } else if (graphPath.equals("me/albums")) {
            json.put("id", ids.incrementAndGet());
        } else if (graphPath.endsWith("/photos")) {
            Bundle attachment = parameters.getBundle("fileAttachment");
            String path = (attachment != null) ? attachment.getString("filePath") : null;
            if (path == null || !new File(path).isFile())
                throw new FileNotFoundException("No photo file: " + path);
            json.put("id", ids.incrementAndGet());
            json.put("post_id", userId + "_" + ids.incrementAndGet());
        } else {
            throw new FacebookError("Unknown path components: /" + graphPath);
        }
        Bundle post = new Bundle(parameters);
        post.putString("graphPath", graphPath);
        posted.add(post);
        return new JSONObject(json).toString();
    }

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }
}
