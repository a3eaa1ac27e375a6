/*
 * Shows a one-time agreement dialog and records acceptance as a marker file in the app's private
 * storage, whose presence alone counts as agreement. If the file exists, openAgreedDialog reports
 * true synchronously and returns false; otherwise it shows the dialog, returns true, and the
 * answer comes later through the callback. Confirming writes the file and reports true; cancel or
 * Back reports false or, with no callback, finishes the activity and exits the process.
 */
package com.evvolia.dragonseal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import java.io.File;
import java.io.FileOutputStream;

public class AgreedUseInfo {

	private static final String AGREED_FILE = "agreed_use.dat";

	public static boolean checkAgreed(Activity act) {
		File file = act.getFileStreamPath(AGREED_FILE);
		if (file != null && file.isFile()) {
			return true;
		}
		return false;
	}

	public interface AgreedCallback {
		public void callbackAgreed(boolean result);
	}

	public static boolean openAgreedDialog(Activity act, AgreedCallback callback) {
		AgreedUseInfo obj = new AgreedUseInfo(act);
		return obj.openAgreedDialog(callback);
	}

	private Activity mAct = null;
	private AgreedCallback mAgreedCallback = null;
	/**
	 * Kept so the Back-key handler can dismiss the dialog it is attached to.
	 */
	private AlertDialog mDlgAgree = null;
	
	public AgreedUseInfo(Activity act) {
		mAct = act;
	}

	public boolean openAgreedDialog(AgreedCallback callback) {
		if (checkAgreed(mAct)) {
			if (callback != null) {
				callback.callbackAgreed(true);
			}
			return false;
		}
		mAgreedCallback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.agree_title);
		LayoutInflater inflater = LayoutInflater.from(mAct);
		builder.setView(inflater.inflate(R.layout.agreed_use, null));
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAgreed();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setNotAgreed();
			}
		});
		// Menu and Search are swallowed. Back is consumed so the default cancel does not also run,
		// and dismiss does not fire the cancel listener.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDlgAgree != null) {
						mDlgAgree.dismiss();
					}
					setNotAgreed();
					return true;
				}
				return false;
			}
		});
		mDlgAgree = builder.create();
		mDlgAgree.show();
		return true;
	}

	public void setAgreedCallback(AgreedCallback callback) {
		mAgreedCallback = callback;
	}

	/**
	 * Unlike the other agreement dialog, confirming here calls no native method.
	 */
	private void setAgreed() {
		File file = mAct.getFileStreamPath(AGREED_FILE);
		if (file == null || !file.isFile()) {
			FileOutputStream fos = null;
			try {
				fos = mAct.openFileOutput(AGREED_FILE, Context.MODE_PRIVATE);
				// A single byte is written; only the file's existence matters. On a write failure
				// true is still reported, but the dialog returns next launch.
				fos.write(1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			if (mAgreedCallback != null) {
				mAgreedCallback.callbackAgreed(true);
			}
		}
	}

	private void setNotAgreed() {
		if (mAgreedCallback != null) {
			mAgreedCallback.callbackAgreed(false);
		} else {
			mAct.finish();
			System.exit(0);
		}
	}

}
