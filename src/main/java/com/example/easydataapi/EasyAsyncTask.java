/*
 * An AsyncTask whose background step only runs the overridable mydoinbackground hook and returns
 * null.
 */
package com.example.easydataapi;

import android.os.AsyncTask;

public class EasyAsyncTask extends AsyncTask<Integer,Integer,Integer>{


	public EasyAsyncTask() {
		
	}
	@Override
	protected Integer doInBackground(Integer... params) {
		mydoinbackground();
		return null;
	}
	protected void mydoinbackground() {
	}
}
