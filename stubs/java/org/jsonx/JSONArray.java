// Stand-in replacement for the unpublished org.jsonx fork of json.org's library: the members this
// app calls, handing parsing and printing on to Android's built-in org.json.
package org.jsonx;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of JSON values, as in org.json. */
public class JSONArray {

	final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	public JSONArray(JSONTokener x) throws JSONException {
		Object value = x.nextValue();
		if (!(value instanceof JSONArray))
			throw new JSONException("Value is not a JSONArray");
		list.addAll(((JSONArray) value).list);
	}

	public int length() {
		return list.size();
	}

	public Object get(int index) throws JSONException {
		if (index < 0 || index >= list.size() || list.get(index) == null)
			throw new JSONException("No value at " + index);
		return list.get(index);
	}

	public String getString(int index) throws JSONException {
		return String.valueOf(get(index));
	}

	public int getInt(int index) throws JSONException {
		return JSONObject.toNumber(get(index), index).intValue();
	}

	public double getDouble(int index) throws JSONException {
		return JSONObject.toNumber(get(index), index).doubleValue();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = get(index);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException("Value at " + index + " is not a JSONObject");
	}

	public JSONObject optJSONObject(int index) {
		Object value = index >= 0 && index < list.size() ? list.get(index) : null;
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	public void write(Writer writer) throws JSONException {
		JSONObject.write(writer, toString());
	}

	/** Compact JSON text, printed by org.json. */
	@Override
	public String toString() {
		return JSONObject.toJSON(this).toString();
	}
}
