// Stand-in replacement for the unpublished org.jsonx fork of json.org's library: the members this
// app calls, handing parsing and printing on to Android's built-in org.json.
package org.jsonx;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered map of names to JSON values, as in org.json, whose map is public. Values are
 * JSONObject, JSONArray, String, Number, Boolean or org.json.JSONObject.NULL.
 */
public class JSONObject implements Iterable<String> {

	public Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/** A shallow copy of every name and value of the other object. */
	public JSONObject(JSONObject other) {
		map.putAll(other.map);
	}

	public JSONObject(String source) throws JSONException {
		this(new JSONTokener(new java.io.StringReader(source)));
	}

	public JSONObject(JSONTokener x) throws JSONException {
		Object value = x.nextValue();
		if (!(value instanceof JSONObject))
			throw new JSONException("Value is not a JSONObject");
		map.putAll(((JSONObject) value).map);
	}

	public int length() {
		return map.size();
	}

	public boolean has(String name) {
		return map.containsKey(name);
	}

	public Object get(String name) throws JSONException {
		Object value = map.get(name);
		if (value == null)
			throw new JSONException("No value for " + name);
		return value;
	}

	/** Values of other types come out as their text, as in org.json. */
	public String getString(String name) throws JSONException {
		return String.valueOf(get(name));
	}

	public int getInt(String name) throws JSONException {
		return toNumber(get(name), name).intValue();
	}

	public long getLong(String name) throws JSONException {
		return toNumber(get(name), name).longValue();
	}

	public double getDouble(String name) throws JSONException {
		return toNumber(get(name), name).doubleValue();
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		Object value = get(name);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException("Value at " + name + " is not a JSONObject");
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		Object value = get(name);
		if (value instanceof JSONArray)
			return (JSONArray) value;
		throw new JSONException("Value at " + name + " is not a JSONArray");
	}

	public JSONObject optJSONObject(String name) {
		Object value = map.get(name);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/** A null value removes the name, as in org.json. */
	public JSONObject put(String name, Object value) throws JSONException {
		if (name == null)
			throw new JSONException("Null name");
		if (value == null)
			map.remove(name);
		else
			map.put(name, value);
		return this;
	}

	/** Copies every name and value of the other object in, replacing values already here. */
	public void putAll(JSONObject other) {
		map.putAll(other.map);
	}

	public Object remove(String name) {
		return map.remove(name);
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	@Override
	public Iterator<String> iterator() {
		return keys();
	}

	public void write(Writer writer) throws JSONException {
		write(writer, toString());
	}

	static void write(Writer writer, String text) throws JSONException {
		try {
			writer.write(text);
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}

	/** Compact JSON text, printed by org.json. */
	@Override
	public String toString() {
		return ((org.json.JSONObject) toJSON(this)).toString();
	}

	static Number toNumber(Object value, Object name) throws JSONException {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof String) {
			try {
				return Double.valueOf((String) value);
			} catch (NumberFormatException e) {
			}
		}
		throw new JSONException("Value at " + name + " is not a number");
	}

	/** An org.json value as an org.jsonx value. */
	static Object fromJSON(Object value) {
		if (value instanceof org.json.JSONObject) {
			org.json.JSONObject from = (org.json.JSONObject) value;
			JSONObject to = new JSONObject();
			for (Iterator<String> i = from.keys(); i.hasNext();) {
				String name = i.next();
				to.map.put(name, fromJSON(from.opt(name)));
			}
			return to;
		}
		if (value instanceof org.json.JSONArray) {
			org.json.JSONArray from = (org.json.JSONArray) value;
			JSONArray to = new JSONArray();
			for (int i = 0; i < from.length(); i++)
				to.list.add(fromJSON(from.opt(i)));
			return to;
		}
		return value;
	}

	/** An org.jsonx value as an org.json value. */
	static Object toJSON(Object value) {
		if (value instanceof JSONObject) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((JSONObject) value).map.entrySet())
				copy.put(entry.getKey(), toJSON(entry.getValue()));
			return new org.json.JSONObject(copy);
		}
		if (value instanceof JSONArray) {
			List<Object> copy = new ArrayList<Object>();
			for (Object element : ((JSONArray) value).list)
				copy.add(toJSON(element));
			return new org.json.JSONArray(copy);
		}
		return value;
	}
}
