// Stand-in replacement for the unpublished org.jsonx fork of json.org's library: the members this
// app calls, handing parsing and printing on to Android's built-in org.json. Checked, as there.
package org.jsonx;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
