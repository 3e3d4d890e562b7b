/*
 * Copies selected fields of an activity into a Bundle and back by reflection, so their state
 * survives without serialization. Both public entry points walk the activity class's own declared
 * fields and dispatch on field type. Ints and Strings go straight under the field name, and a
 * WebView or EditText gets a nested bundle under that name. Other views store each property listed
 * in sgetters under "field.property" through reflected getters and setters. The save and restore
 * key layouts must stay in step, and restore expects the view fields to already hold widget
 * instances.
 */
package com.syvito.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Save instance data without serialization.
 */
public class UIBundleHelper {

	
	/**
	 * Properties saved and restored through getters and setters on views.
	 */
	private static String[] sgetters = new String[] {
		"text",
		"selected",
	};
	
	
	/**
	 * Saves the package-visible and public non-final instance fields of the activity.
	 */
	public static void saveActivityStateToBundle(Activity _activity, Bundle _bundle) {
		
		// A null bundle makes the whole save a no-op.
		if (_bundle == null) return;
		
		Class<?> cls = _activity.getClass();
		// getDeclaredFields lists only the concrete class's own fields, so fields declared in a
		// superclass activity are not visited.
		for (Field field : cls.getDeclaredFields()) {
			String name = field.getName();
			
			int modifiers = field.getModifiers();
			// Only public and package-private instance fields that are not final pass these
			// checks.
			if (Modifier.isFinal(modifiers)) continue;
			if (Modifier.isPrivate(modifiers)) continue;
			if (Modifier.isStatic(modifiers)) continue;
			if (Modifier.isProtected(modifiers)) continue;

			LogHelper.debug(false, _activity, "saveActivityStateToBundle", "field=", name);
			
			try {
				if (WebView.class.isAssignableFrom(field.getType())) {
					// The cast selects the WebView overload at compile time; without it the
					// generic View save would run instead.
					_save(_activity, _bundle, name, (WebView)field.get(_activity));
				}
				else if (EditText.class.isAssignableFrom(field.getType())) {
					_save(_activity, _bundle, name, (EditText)field.get(_activity));
				}
				
				
				// This is not an else-if: a WebView or EditText field also reaches the generic
				// View save, which adds its getter-based properties under field.property keys
				// beside the nested bundle.
				if (View.class.isAssignableFrom(field.getType())) {
					_save(_activity, _bundle, name, (View)field.get(_activity));
				}
				else if (int.class.isAssignableFrom(field.getType())) {
					// This branch takes primitive int only, so an Integer field matches no branch
					// and is skipped.
					_bundle.putInt(name, field.getInt(_activity));
				}
				else if (String.class.isAssignableFrom(field.getType())) {
					LogHelper.debug(false, _activity, "saveActivityStateToBundle", "SAVED STRING", "field=", name, "value=", field.get(_activity));
					_bundle.putString(name, (String)field.get(_activity));
				}
			}
			catch (IllegalAccessException e) {
				// A field that reflection cannot read is logged and skipped, and the loop moves on
				// to the next field.
				LogHelper.debug(true, _activity, "saveActivityStateToBundle", "name=", name, "reason=", e.toString());
			}
			catch (Exception e) {
				LogHelper.debug(true, _activity, "saveActivityStateToBundle", "name=", name, e);
			}
		}
	}

	
	/**
	 * Restores the declared fields of the activity from the bundle.
	 */
	public static void restoreActivityStateFromBundle(Activity _activity, Bundle _bundle) {

		if (_bundle == null) return;

		Class<?> cls = _activity.getClass();
		// Restore checks no modifiers; most branches act only when the bundle holds the matching
		// key.
		for (Field field : cls.getDeclaredFields()) {
			String name = field.getName();

			LogHelper.debug(false, _activity, "restoreActivityStateFromBundle", "field=", name);

			try {

				//
				// extract other known view types from views (requires instance of widget)
				//

				if (WebView.class.isAssignableFrom(field.getType())) {
					_restore(_activity, _bundle, name, (WebView)field.get(_activity));
				}
				else if (EditText.class.isAssignableFrom(field.getType())) {
					_restore(_activity, _bundle, name, (EditText)field.get(_activity));
				}

				//
				// extract basic view types
				//

				else if (View.class.isAssignableFrom(field.getType())) {
					_restore(_activity, _bundle, name, (View)field.get(_activity));
				}

				//
				// extract other objects types
				//

				else if (int.class.isAssignableFrom(field.getType())) {
					// A key missing from the bundle leaves the field at its current value.
					if (_bundle.containsKey(name)) {
						field.setInt(_activity, _bundle.getInt(name));
					}
				}
				else if (String.class.isAssignableFrom(field.getType())) {
					if (_bundle.containsKey(name)) {
						LogHelper.debug(false, _activity, "saveActivityStateToBundle", "RESTORED STRING", "field=", name, "value=", _bundle.getString(name));
						field.set(_activity, _bundle.getString(name));
					}
				}
			}

			catch (IllegalAccessException e) {
				LogHelper.debug(true, _activity, "restoreActivityStateFromBundle", "name=", name, e);
			}
			catch (Exception e) {
				LogHelper.debug(true, _activity, "restoreActivityStateFromBundle", "name=", name, e);
			}
		}
	}

	
	
	/**
	 * View
	 */
	static void _restore(Activity _activity, Bundle _bundle, String _key, View _value) {
		// Each property is tried on its own, and one whose key is absent is skipped.
		for (String sgetter : sgetters) {
			_restoreUsingSetter(_activity, _bundle, _key, _value, sgetter);
		}
	}

	
	/**
	 * View
	 */
	static void _save(Activity _activity, Bundle _bundle, String _key, View _value) {
		for (String sgetter : sgetters) {
			_saveUsingGetter(_activity, _bundle, _key, _value, sgetter);
		}
	}

	
	/**
	 * WEB VIEW
	 */
	static void _restore(Activity _activity, Bundle _bundle, String _key, WebView _value) {
		LogHelper.debug(false, null, "RESTORED WebView");
		// Returns quietly when nothing was saved under this key, leaving the WebView as it is.
		if (!_bundle.containsKey(_key)) return;
		Bundle bundle = _bundle.getBundle(_key);
		if (bundle == null) return;
		_value.restoreState(bundle);
	}
	static void _save(Activity _activity, Bundle _bundle, String _key, WebView _value) {
		LogHelper.debug(false, null, "SAVED WebView");
		Bundle bundle = new Bundle();
		// WebView.saveState fills the fresh bundle, which is then nested under the field name.
		_value.saveState(bundle);
		_bundle.putBundle(_key, bundle);
	}
	
	
	/**
	 * EditText
	 */
	static void _restore(Activity _activity, Bundle _bundle, String _key, EditText _value) {
		LogHelper.debug(true, null, "RESTORED EditText");
		if (_value == null) return;
		if (!_bundle.containsKey(_key)) return;
		Bundle bundle = _bundle.getBundle(_key);
		if (bundle == null) return;
		// Only the text is kept for an EditText; its nested bundle holds the single key "text".
		if (bundle.containsKey("text")) {
			_value.setText(bundle.getString("text"));
		}
	}
	static void _save(Activity _activity, Bundle _bundle, String _key, EditText _value) {
		LogHelper.debug(true, null, "SAVED EditText");
		if (_value == null) return;
		Bundle bundle = new Bundle();
		// getText returns an Editable, so it is converted to a plain String for the bundle.
		bundle.putString("text", _value.getText().toString());
		_bundle.putBundle(_key, bundle);
	}

	
	
	/**
	 * Tries a boolean, then an int, then a String setter for the property.
	 */
	static void _restoreUsingSetter(Activity _activity, Bundle _bundle, String _key, View _value, String _setter) {

		// Example: field okButton and property selected give the key okButton.selected, the same
		// key _saveUsingGetter writes.
		String key = _key + "." + _setter;
		String setter = StringHelper.makeSetter(_setter);
		
		LogHelper.debug(false, null, "NOV11:X.1", "key=", key, "_bundle=", _bundle);

		if (!_bundle.containsKey(key)) return;

		// Setter parameter types are tried in the order boolean, int, String. The first one the
		// view class exposes publicly is invoked and ends the method; an invocation failure is
		// only logged, and the next type is then tried.
		try {
			Method method = _value.getClass().getMethod(setter, boolean.class);
			// If the stored value has another type, Bundle returns false here instead of throwing.
			boolean value = _bundle.getBoolean(key);
			method.invoke(_value, value);
			LogHelper.debug(true, null, "RESTORED boolean", "key=", key, "value=", value);
			return;
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalAccessException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(boolean)", "key=", key, e);
		}
		catch (InvocationTargetException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(boolean)", "key=", key, e);
		}

		try {
			Method method = _value.getClass().getMethod(setter, int.class);
			int value = _bundle.getInt(key);
			method.invoke(_value, value);
			LogHelper.debug(true, null, "RESTORED int", "key=", key, "value=", value);
			return;
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalAccessException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(int)", "key=", key, e);
		}
		catch (InvocationTargetException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(int)", "key=", key, e);
		}

		try {
			Method method = _value.getClass().getMethod(setter, String.class);
			String value = _bundle.getString(key);
			method.invoke(_value, value);
			LogHelper.debug(true, null, "RESTORED String", "key=", key, "value=", value);
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalAccessException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(int)", "key=", key, e);
		}
		catch (InvocationTargetException e) {
			LogHelper.debug(true, _activity, "_restoreUsingSetter(int)", "key=", key, e);
		}
	}
	

	
	/**
	 * Stores an int, boolean or String property read through a getter or isser.
	 */
	static void _saveUsingGetter(Activity _activity, Bundle _bundle, String _key, View _value, String _getter) {

		LogHelper.debug(false, null, "NOV11:X.1", "_key=", _key, "_getter=", _getter);

		// A null view field is reported and skipped rather than failing in getClass.
		if (_value == null) {
			LogHelper.error(true, null, "UIBundleHelper._saveUsingGetter", "_key=", _key, "_value unexpectedly NULL -- ignoring");
			return;
		}

		//
		// locate getter
		//

		Method method = null;
		try {
			String methodName = StringHelper.makeGetter(_getter);
			// getMethod finds public no-arg methods, inherited ones included. A missing getter
			// falls through to the isser name.
			method = _value.getClass().getMethod(methodName);
		}
		catch (NoSuchMethodException e)
		{
		}

		if (method == null) {
			try {
				String methodName = StringHelper.makeIsser(_getter);
				method = _value.getClass().getMethod(methodName);
			}
			catch (NoSuchMethodException e)
			{
			}
		}

		// If neither name resolves, the property is not saved.
		if (method == null) return;
		
		//
		// invoke getter and store to bundle
		//

		try {
			// invoke returns primitives boxed, hence the Integer and Boolean casts. Return types
			// other than int, boolean or String store nothing.
			if (int.class.isAssignableFrom(method.getReturnType())) {
				Integer value = (Integer)method.invoke(_value);
				_bundle.putInt(_key + "." + _getter, value);
			}
			else if (boolean.class.isAssignableFrom(method.getReturnType())) {
				Boolean value = (Boolean)method.invoke(_value);
				_bundle.putBoolean(_key + "." + _getter, value);
			}
			else if (String.class.isAssignableFrom(method.getReturnType())) {
				String value = (String)method.invoke(_value);
				_bundle.putString(_key + "." + _getter, value);
			}
		}
		catch (IllegalAccessException e) {
			LogHelper.debug(true, _activity, "_saveUsingGetter", "method_name=", method.getName(), e);
		}
		catch (InvocationTargetException e) {
			LogHelper.debug(true, _activity, "_saveUsingGetter", "method_name=", method.getName(), e);
		}
	}
}
