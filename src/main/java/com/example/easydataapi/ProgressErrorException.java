/*
 * Exception that carries the progress value at which an error happened; printStackTrace also logs
 * that value.
 */
package com.example.easydataapi;

import android.util.Log;

public class ProgressErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	private int _nErrorProgress;

	public ProgressErrorException(int errorProgress) {
		_nErrorProgress = errorProgress;
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
		Log.e("ProgressErrorException", "error progress:" + _nErrorProgress);
	}

}
