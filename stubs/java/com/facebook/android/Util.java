// A plain stand-in for the Facebook SDK's helpers, from a sign-in and posting service that this
// machine can't have: URL parameters to and from a Bundle, reading a response, parsing its JSON.
package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    /** String parameters only; attachments (Bundles) go in a request's body. */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (!(value instanceof String))
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(Uri.encode(key)).append('=').append(Uri.encode((String) value));
        }
        return sb.toString();
    }

    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s == null)
            return params;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = (eq < 0) ? pair : pair.substring(0, eq);
            String value = (eq < 0) ? "" : pair.substring(eq + 1);
            params.putString(Uri.decode(key.replace('+', ' ')), Uri.decode(value.replace('+', ' ')));
        }
        return params;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** An answer holding an "error" object raises a FacebookError with its message. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error"))
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        return json;
    }
}
