// Stand-in replacement for the unpublished org.jsonx fork of json.org's library: the members this
// app calls, handing parsing and printing on to Android's built-in org.json.
package org.jsonx;

import java.io.IOException;
import java.io.Reader;

/** Holds a reader of JSON text; the text is read, and parsed by org.json, on first use. */
public class JSONTokener {

	private final Reader reader;

	public JSONTokener(Reader reader) {
		this.reader = reader;
	}

	/** The next value as an org.jsonx value: JSONObject, JSONArray, String, Number, Boolean or org.json.JSONObject.NULL. */
	Object nextValue() throws JSONException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[8192];
		try {
			for (int n; (n = reader.read(buffer)) != -1;)
				sb.append(buffer, 0, n);
			return JSONObject.fromJSON(new org.json.JSONTokener(sb.toString()).nextValue());
		} catch (IOException e) {
			throw new JSONException(e.toString());
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
