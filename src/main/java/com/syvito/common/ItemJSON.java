/*
 * Wraps a JSONObject as an item and supplies static lookup helpers that catch JSONException and
 * return a caller-given default when a path is absent, mistyped or leads through null. Keys may be
 * dotted paths: navigateTo walks every segment but the last through nested objects, tailKey picks
 * out the last segment, and each typed getter reads that segment from the object navigateTo
 * reached. The instance getters forward to the statics with the wrapped object d, so title,
 * summary, content and guid are all read from that one JSON tree. getMap and the private
 * converters turn the whole tree into plain maps and lists.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Keeps the JSON in d plus two bitmap objects set from outside; the string and number getters read
 * d alone.
 */
public class ItemJSON implements AbstractItem {
	
	public static final String KEY_GUID = "guid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CHECKSUM = "checksum";
	public static final String KEY_GROUP = "group";

	
	/**
	 * Held as plain Object, so nothing in this class depends on an image type.
	 */
	Object imageBitmap;
	Object iconBitmap;
	/**
	 * Both constructors leave this non-null, but setD stores whatever is passed; after setD(null)
	 * the getters return their defaults and getMap returns null.
	 */
	JSONObject d;

	public ItemJSON() {
		this.d = new JSONObject();
	}
	
	public ItemJSON(JSONObject _d) {
		// A null argument is replaced by an empty object so later puts have a target.
		this.d = _d!=null?_d:new JSONObject();
	}		
	
	public void setD(JSONObject _d) {
		d = _d;
	}
	
	public JSONObject getD() {
		return d;
	}
	
	@Override public String getGUID() {
		// A missing guid comes back as an empty string, not null.
		return getString(KEY_GUID,"");
	}
	
	
	@Override public String getString(String _key, String _default) {
		return getString(d,_key,_default);
	}
	
	public void setString(String _key, String _value) {
		setString(d,_key,_value);
	}
	
	public void setInt(String _key, int _value) {
		setInt(d,_key,_value);
	}
	
	public int getInt(String _key, int _default) {
		return getInt(d,_key,_default);
	}

	public boolean getBoolean(String _key, boolean _default) {
		return getBoolean(d,_key,_default);
	}

	public JSONArray getJSONArray(String _key) {
		return getJSONArray(d,_key);
	}
	
	public JSONObject getJSONObject(String _key) {
		return getJSONObject(d,_key);
	}
	
	/* last part of a dotted key path */
	public static String tailKey(String _keys) {
		// Example: "address.geo.lat" gives "lat", and a key with no dot is returned unchanged.
		int dot = _keys.lastIndexOf('.');
		if (dot==-1)
			return _keys;
		return _keys.substring(dot+1);
	}
	
	/* recursive search for final JSONObject */
	public static JSONObject navigateTo(JSONObject _d, String _keys) {
		// Returns the object that should hold the last path segment, or null if any intermediate
		// segment is missing or not an object. Example: for "a.b.c" it reads a from _d, then b
		// from a, and returns b because "c" has no dot left.
		if (_d==null)
			return _d;
		int dot = _keys.indexOf('.');
		if (dot==-1)
			return _d;
		String first = _keys.substring(0,dot);
		String tail = _keys.substring(dot+1);
		// getJSONObject is called with a single segment, so its own navigateTo call returns _d at
		// once; each recursion step removes one segment from _keys.
		return navigateTo(getJSONObject(_d,first),tail);
	}

	public JSONArray navigateToArray(String _keys) {
		return navigateToArray(d,_keys);
	}

	/* recursive search for final JSONArray */
	public static JSONArray navigateToArray(JSONObject _d, String _keys) {
		// Same walk as navigateTo, but the last segment is read as an array; null when any step
		// along the path is missing.
		if (_d==null)
			return null;
		int dot = _keys.indexOf('.');
		if (dot==-1)
			return getJSONArray(_d,_keys);
		String first = _keys.substring(0,dot);
		String tail = _keys.substring(dot+1);
		return navigateToArray(getJSONObject(_d,first),tail);
	}

	/* safe get of json string */
	public static String getString(JSONObject _d, String _keys, String _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		// A missing intermediate object returns the default before the final key is read.
		if (final_d==null)
			return _default;
		// A JSONException from the read leaves _default unchanged, so it becomes the result.
		try {
			String value = final_d.getString(final_key);
			if (value!=null)
				_default = value;
		}
		catch (JSONException _e) { 
		}
		return _default;
	}
	
	/* safe get of a json string for a plain (undotted) key */
	public static String getStringForKey(JSONObject data, String key, String otherwise) {
		// Reads key directly, without dotted-path handling, so a dotted key is looked up as a
		// literal name.
		try {
			String result = data.getString(key);
			if (result!=null)
				return result;
		}
		catch (JSONException _e) { 
		}
		return otherwise;
	}
	
	/**
	 * Index-based variants: a null array or a JSONException at that index yields the default.
	 */
	public static String getString(JSONArray _array, int _key, String _default) {
		if (_array==null)
			return _default;
		try {
			String value = _array.getString(_key);
			if (value!=null)
				_default = value;
		}
		catch (JSONException _e) { 
		}
		return _default;
	}
	
	public static int getInt(JSONArray _array, int _key, int _default) {
		if (_array==null)
			return _default;
		try {
			return _array.getInt(_key);
		}
		catch (JSONException _e) { 
		}
		return _default;
	}
	
	public static double getDouble(JSONArray _array, int _key, double _default) {
		if (_array==null)
			return _default;
		try {
			return _array.getDouble(_key);
		}
		catch (JSONException _e) { 
		}
		return _default;
	}

	/**
	 * Writes a single key on _d itself; a dotted key is stored as a literal name, not as a nested
	 * path.
	 */
	public static void setString(JSONObject _d, String _key, String _value) {
		if (_d==null)
			return;
		try {
			_d.put(_key,_value);
		}
		catch (JSONException _e) {
			// A failed put is only printed to stderr, so the caller gets no signal that the value
			// was dropped.
			System.err.print("ItemJSON.setString: unexpected JSONException putting key="+_key);			
		}		
	}
	
	public static void setInt(JSONObject _d, String _key, int _value) {
		if (_d==null)
			return;
		try {
			_d.put(_key,_value);
		}
		catch (JSONException _e) {
			System.err.print("ItemJSON.setInt: unexpected JSONException putting key="+_key);			
		}		
	}
	
	public static void setLong(JSONObject _d, String _key, long _value) {
		if (_d==null)
			return;
		try {
			_d.put(_key,_value);
		}
		catch (JSONException _e) {
			System.err.print("ItemJSON.setInt: unexpected JSONException putting key="+_key);			
		}		
	}

	/* safe get of json int */
	public static int getInt(JSONObject _d, String _keys, int _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return _default;
		try {
			// has() is checked first so an absent key returns the default directly.
			if (final_d.has(final_key))
				return final_d.getInt(final_key);
		}
		catch (JSONException _e) { }
		return _default;		
	}
	
	public static long getLong(JSONObject _d, String _keys, long _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return _default;
		try {
			if (final_d.has(final_key))
				return final_d.getLong(final_key);
		}
		catch (JSONException _e) { }
		return _default;		
	}	
	
	public static double getDouble(JSONObject _d, String _keys, double _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return _default;
		try {
			if (final_d.has(final_key))
				return final_d.getDouble(final_key);
		}
		catch (JSONException _e) { }
		return _default;		
	}		
	
	public static boolean getBoolean(JSONObject _d, String _keys, boolean _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return _default;
		try {
			if (final_d.has(final_key)) {
				// Accepts several encodings: a Boolean as is, any Number as true when its int
				// value is non-zero (2.7 becomes 2, true; 0.4 becomes 0, false), and the strings
				// "true" and "false" compared with StringHelper.isSame; any other value falls
				// through to the default.
				Object value = final_d.get(final_key);
				if (value instanceof Boolean)
					return (Boolean)value;
				if (value instanceof Number)
					return ((Number)value).intValue()!=0?true:false;
				if (StringHelper.isSame(value.toString(),"false"))
					return false;
				if (StringHelper.isSame(value.toString(),"true"))
					return true;
			}
		}
		catch (JSONException _e) { 
			// Unlike the other getters, a JSONException here is printed to stderr before falling
			// back to the default.
			System.err.println("JSON EXCEPTION: "+_e);
		}
		return _default;		
	}
	
	public static JSONObject getJSONObject(JSONObject _d, String _keys) {
		return getJSONObject(_d,_keys,null);
	}
	
	public static JSONObject getJSONObject(JSONObject _d, String _keys, JSONObject _default) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return _default;
		JSONObject value;
		// A null from optJSONObject, such as for an absent key, maps to _default.
		value = final_d.optJSONObject(final_key);
		if (value!=null)
			return value;
		return _default;		
	}
	
	public static JSONObject getJSONObject(JSONArray _array, int _key, JSONObject _default) {
		if (_array == null)
			return _default;
		JSONObject value = _array.optJSONObject(_key);
		if (value != null)
			return value;
		return _default;
	}
	
	public static Iterable<JSONObject> iterateJSONObject(final JSONArray vs) {
		return new Iterable<JSONObject>() {
			@Override
			public Iterator<JSONObject> iterator() {
				return new Iterator<JSONObject>() {
					// Each call to iterator() starts its own position, so the Iterable can be
					// looped more than once; a null array gives an empty loop.
					int position = 0;
					@Override
					public boolean hasNext() {
						if (vs == null)
							return false;
						return position < vs.length();
					}
					@Override
					public JSONObject next() {
						// An entry for which optJSONObject gives null comes back as a new empty
						// JSONObject instead of being skipped, so callers receive one object per
						// array slot.
						return getJSONObject(vs, position++, new JSONObject());
					}
					@Override
					public void remove() { }
				};
			}
		};
	}
	
	/**
	 * Returns null when the path is missing or the final read throws.
	 */
	public static JSONArray getJSONArray(JSONObject _d, String _keys) {
		JSONObject final_d;
		String final_key;
		final_d = navigateTo(_d,_keys);
		final_key = tailKey(_keys);
		if (final_d==null)
			return null;
		try {
			return final_d.getJSONArray(final_key);
		}
		catch (JSONException _e) { }
		return null;		
	}
	
	/* NOTE: change keys *in place* */
	/* algorithm: merge the values of the "translations_LOCALE" object into the object itself */
	public static void localizeJSONObject(JSONObject _d, String _locale) {
		JSONObject translations;
		
		if (_d==null)
			return;
			
		// A null or empty locale leaves _d untouched.
		if (StringHelper.isEmpty(_locale))
			return;

		// Example: with locale "fr" the object stored under "translations_fr" is merged into _d
		// with putAll, so its keys land at the top level of _d.
		translations = getJSONObject(_d,"translations_"+_locale);
		if (translations!=null) 
			_d.putAll(translations);
	}

	/**
	 * Returns null for a null object or when any nested read throws; the whole tree is converted,
	 * not just the top level.
	 */
	public static Map<String,Object> getMap(JSONObject _d) {
		try {
			return _convertObject(_d);
		}
		catch (JSONException _e) {
			return null;
		}
	}

	public Map<String,Object> getMap() {
		try {
			return _convertObject(d);
		}
		catch (JSONException _e) {
			return null;
		}
	}

	private static Map<String,Object> _convertObject(JSONObject _d) throws JSONException {
		if (_d==null)
			return null;
		Map<String,Object> map = new HashMap<String,Object>();
		// Iterating _d yields its keys; nested objects and arrays are converted recursively, so
		// JSON containers become HashMap and ArrayList at every depth.
		for (String key : _d) {
			Object value = _d.get(key);
			if (value instanceof JSONObject) {
				map.put(key,_convertObject((JSONObject)value));
				continue;
			}
			if (value instanceof JSONArray) {
				map.put(key,_convertArray((JSONArray)value));
				continue;
			}
			map.put(key,value);
		}		
		return map;
	}	

	private static List<Object> _convertArray(JSONArray _vs) throws JSONException {
		if (_vs==null)
			return null;
		// Pre-sized to the array length, and element order is kept.
		List<Object> array = new ArrayList<Object>(_vs.length());
		for (int i=0;i<_vs.length();i++) {
			Object value = _vs.get(i);
			if (value instanceof JSONObject)
				array.add(_convertObject((JSONObject)value));
			else if (value instanceof JSONArray)
				array.add(_convertArray((JSONArray)value));
			else
				array.add(value);
		}
		return array;
	}

	// ==================================================
	// default json attributes
	// ==================================================
	
	@Override public String getTitle() {
		return getString(KEY_TITLE,"");
	}

	@Override public String getSummary() {
		return getString(KEY_SUMMARY,"");
	}
	
	@Override public String getContent() {
		return getString(KEY_CONTENT,"");
	}
	
	/**
	 * Gives an empty string, not null, when the key or path is missing.
	 */
	public String getOtherString(final String _key) {
		return getString(_key, "");
	}
	
	@Override 
	public Object getImageBitmap() {
		return imageBitmap;
	}
	
	public void setImageBitmap(Object _imageBitmap) {
		imageBitmap = _imageBitmap;
	}
	
	@Override 
	public Object getIconBitmap() {
		return iconBitmap;
	}
	
	public void setIconBitmap(Object _iconBitmap) {
		iconBitmap = _iconBitmap;
	}

	@Override public String toString() {
		// Uses the runtime class name, so a subclass prints its own name, e.g.
		// "ItemJSON(guid=[42];title=[Cafe])".
		return getClass().getSimpleName()+"(guid=["+getGUID()+"];title=["+getTitle()+"])";
	}
	
	@Override public String getDistanceToUserAsString() {
		// Plain JSON items report no distance text and no position.
		return null;
	}	
	
	@Override public LL getLL() {
		return null;
	}	

}
