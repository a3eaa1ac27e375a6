/*
 * Forwards to android.util.Log. The Object overloads tag each message with the given object's
 * simple class name, and the String overloads use the tag as given.
 */
package com.example.easyenvironment;

import android.util.Log;

public class MEDLog {
	public static void d(Object obj, String msg) {
		Log.d(obj.getClass().getSimpleName(), msg);
	}

	public static void e(Object obj, String msg) {
		Log.e(obj.getClass().getSimpleName(), msg);
	}

	public static void i(Object obj, String msg) {
		Log.i(obj.getClass().getSimpleName(), msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
