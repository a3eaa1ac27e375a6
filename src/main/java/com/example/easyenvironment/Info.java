/*
 * Gathers device and environment facts into public, typed maps on a shared static instance.
 * EasyInit records the application context, screen size, orientation, external storage root,
 * network availability and status bar height. deepInit separately adds the Wi-Fi state under
 * "islinkwifi", so readers of that key need deepInit to have run first. The stored values change
 * only when these methods run again.
 */
package com.example.easyenvironment;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Info {
	/**
	 * Each map holds one value type, keyed by name; callers read and write them directly.
	 */
	public HashMap<String, String> _StringValues = new HashMap<String, String>();
	public HashMap<String, Integer> _IntValues = new HashMap<String, Integer>();
	public HashMap<String, Double> _DoubleValues = new HashMap<String, Double>();
	public HashMap<String, Object> _ObjectValues = new HashMap<String, Object>();
	public HashMap<String, Boolean> _BooleanValues = new HashMap<String, Boolean>();
	public static Info info = new Info();

	/**
	 * Looks up the status_bar_height resource id by reflection on the platform's internal
	 * dimension class, then converts it to pixels. Any failure in that lookup returns 0.
	 */
	private int getStatusBarHeight(Context con) {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = con.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns false for a null context or when there is no active network; otherwise reports
	 * whether the active network is available.
	 */
	private boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Scans every network for one whose type name is "WIFI" and that is connected; if there is
	 * none, the result is false.
	 */
	private boolean isWiFiActive(Context inContext) {
		Context context = inContext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if ((info[i].getTypeName().equals("WIFI"))
							&& (info[i].isConnected())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fills the shared maps under fixed keys. A reader must use these exact names: "screenwidth",
	 * "screenheight", "islandscape", "sdroot", "islinktonet", "statusbarheight" and "context" (the application's context).
	 */
	public void EasyInit(Context context) {
		_ObjectValues.put("context", context.getApplicationContext());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		_IntValues.put("screenwidth", screenWidth);
		_IntValues.put("screenheight", screenHeight);
		boolean isLand = false;
		// Any orientation other than landscape, including an undefined one, is stored as false.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
		}
		_BooleanValues.put("islandscape", isLand);
		String sdRoot = Environment.getExternalStorageDirectory().toString();
		_StringValues.put("sdroot", sdRoot);
		boolean isLink = isNetworkConnected(context);
		_BooleanValues.put("islinktonet", isLink);
		int statusBarHeight = getStatusBarHeight(context);
		_IntValues.put("statusbarheight", statusBarHeight);
	}

	public void deepInit(Context context) {
		boolean isLink = isWiFiActive(context);
		_BooleanValues.put("islinkwifi", isLink);
	}
}
