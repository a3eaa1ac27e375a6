/*
 * Asks the user once to accept terms in a dialog and records acceptance as a marker file in the
 * app's private storage, whose presence alone counts as agreement. If the file already exists,
 * openAgreedDialog reports true to the callback and returns false; otherwise it shows the dialog,
 * returns true, and the answer arrives later through the callback. Confirming calls a native
 * method, writes the file and reports true; cancelling or pressing Back reports false or, with no
 * callback, finishes the activity and exits the process.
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

public class AgreedPersonInfo {

	private static final String AGREEDPERSON_FILE = "agreed_person.dat";

	/**
	 * The file's contents are never read, and a directory with this name would not count as
	 * agreement.
	 */
	public static boolean checkAgreed(Activity act) {
		File file = act.getFileStreamPath(AGREEDPERSON_FILE);
		if (file != null && file.isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * Called with true on confirm, before the marker file is written; its int result is ignored.
	 */
	private native static int cppAccessTermsCompleteOk(boolean result);

	public interface AgreedCallback {
		public void callbackAgreed(boolean result);
	}

	public static boolean openAgreedDialog(Activity act, AgreedCallback callback) {
		AgreedPersonInfo obj = new AgreedPersonInfo(act);
		return obj.openAgreedDialog(callback);
	}

	private Activity mAct = null;
	private AgreedCallback mAgreedCallback = null;
	private AlertDialog mDlgAgree = null;
	
	public AgreedPersonInfo(Activity act) {
		mAct = act;
	}

	public boolean openAgreedDialog(AgreedCallback callback) {
		if (checkAgreed(mAct)) {
			// The callback runs synchronously here, before this call returns.
			if (callback != null) {
				callback.callbackAgreed(true);
			}
			return false;
		}
		mAgreedCallback = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.agreeperon_title);
		LayoutInflater inflater = LayoutInflater.from(mAct);
		builder.setView(inflater.inflate(R.layout.agreed_person, null));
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
		// Returning true for Back consumes the key, so the dialog's own cancel does not also run;
		// dismiss does not fire the cancel listener, so setNotAgreed is reached once on this path.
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
	 * True is reported only when the file was absent. A failed write is only printed and true is
	 * still reported, so the dialog would appear again on the next launch.
	 */
	private void setAgreed() {
		cppAccessTermsCompleteOk( true );

		File file = mAct.getFileStreamPath(AGREEDPERSON_FILE);
		if (file == null || !file.isFile()) {
			FileOutputStream fos = null;
			try {
				fos = mAct.openFileOutput(AGREEDPERSON_FILE, Context.MODE_PRIVATE);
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

	/**
	 * Without a callback, declining ends the activity and then terminates the whole process.
	 */
	private void setNotAgreed() {
		if (mAgreedCallback != null) {
			mAgreedCallback.callbackAgreed(false);
		} else {
			mAct.finish();
			System.exit(0);
		}
	}

}
