/*
 * Static wrappers around android.util.Log that tag each message with the runtime class name of the
 * object passed as cls. The varargs forms log at debug or error level only when enable is true,
 * and append every extra value to the message first.
 */
package com.syvito.android.helper;

import android.util.Log;

public class AndroidLogHelper {
	
	public static void debug(Object cls, String msg) {
        Log.d(cls.getClass().getName(), msg);
	}
	public static void debug(boolean enable, Object cls, String msg, Object...vals) {
        if(enable) {
        	// Each value goes on its own newline-and-tab line by string concatenation, so null
        	// prints as "null"; for example "a" with values 1 and null logs "a", then "1", then
        	// "null" on indented lines.
        	for(int i=0;i<vals.length;i++) {
        		msg += "\n\t" + vals[i];
        	}
            Log.d(cls.getClass().getName(), msg);
        }
	}
	
	public static void info(Object cls, String msg) {
        Log.i(cls.getClass().getName(), msg);
	}

	public static void warn(Object cls, String msg) {
        Log.w(cls.getClass().getName(), msg);
	}
	public static void warn(Object cls, String msg, Throwable t) {
        Log.w(cls.getClass().getName(), msg,t);
	}
	
	public static void error(Object cls, String msg) {
        Log.e(cls.getClass().getName(), msg);
	}
	public static void error(Object cls, String msg, Throwable t) {
        Log.e(cls.getClass().getName(), msg, t);
	}
	public static void error(boolean enable, Object cls, String msg, Object...vals) {
        if(enable) {
        	for(int i=0;i<vals.length;i++) {
        		msg += "\n\t" + vals[i];
        	}
            Log.e(cls.getClass().getName(), msg);
        }
	}
}
