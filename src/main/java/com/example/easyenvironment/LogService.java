/*
 * Background service that uploads the entries queued by BCSLog.savetolocal once both object names
 * are configured. setOption stores the counter and content object names. onCreate reads them back
 * and, only if both are present, starts a thread that joins the queued entries and passes them to
 * BCSLog.sendlogstart.
 */
package com.example.easyenvironment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class LogService extends Service {
	private boolean LOGABLE = false;

	private String NUMLOGNAME;
	private String LOGCONTENTNAME;

	private void initOption() {
		SharedPreferences sp = getSharedPreferences("LogService",
				Context.MODE_PRIVATE);
		NUMLOGNAME = sp.getString("num", null);
		LOGCONTENTNAME = sp.getString("log", null);
		if (NUMLOGNAME != null && LOGCONTENTNAME != null) {
			LOGABLE = true;
		}
	}

	/**
	 * Takes effect at the next onCreate, since the names are read only there.
	 */
	public static void setOption(Context con, String numname, String logname) {
		SharedPreferences sp = con.getSharedPreferences("LogService",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("num", numname);
		editor.putString("log", logname);
		editor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initOption();
		if (LOGABLE) {
			Thread thread = new Thread() {
				public void run() {
					SharedPreferences sp = getSharedPreferences("BCSLog",
							Context.MODE_PRIVATE);
					String sKeys = sp.getString("keys", "[]");
					JSONArray keys;
					try {
						keys = new JSONArray(sKeys);
						Vector<String> contents = new Vector<String>();
						for (int i = 0; i < keys.length(); i++) {
							MEDLog.i(this, "onelocalkey:" + keys.getString(i));
							// A key with no stored content contributes the text "null".
							String temp = sp.getString(keys.getString(i),
									"null");
							contents.add(temp);
							MEDLog.i(this, "onelocalcontent:" + temp);
						}
						String localcontent = "";
						// Each entry is followed by "\r\n". E.g. contents "x" and "y" give
						// "x\r\ny\r\n" and a count of 2.
						for (int i = 0; i < contents.size(); i++) {
							localcontent = localcontent + contents.get(i)
									+ "\r\n";
						}
						BCSLog bcs = new BCSLog(LogService.this);
						bcs.set("YOUR_ACCESS_KEY",
								"YOUR_SECRET_KEY", "gameapp");
						MEDLog.i(this, "localcontent:" + localcontent);

						// The remote count limit is 1000, and the entry count becomes the amount
						// added to the counter.
						bcs.sendlogstart(NUMLOGNAME, 1000, localcontent,
								LOGCONTENTNAME, contents.size());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

}
