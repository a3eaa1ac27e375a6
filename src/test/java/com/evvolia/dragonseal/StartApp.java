package com.evvolia.dragonseal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches WeakWarrior2 under Robolectric, with App as the
 * application as on a device, and prints what comes up. Not part of the test run.
 */
public class StartApp extends AppSandbox {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName() + ", Parse initialised: "
				+ callStatic("com.parse.Parse", "isInitialized"));
		WeakWarrior2 activity = Robolectric.buildActivity(WeakWarrior2.class).setup().get();
		System.out.println("activity: " + activity.getClass().getName());
		// Every shown dialog is taken to be an AlertDialog whose view is a TextView; any other
		// makes the cast fail.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("dialog: [" + shadowOf(alert).getTitle() + "] "
					+ ((TextView) shadowOf(alert).getView()).getText() + " ["
					+ alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
		}
		// getNextStartedService removes each intent it returns and gives null once all have been
		// printed.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("service started: " + service.getComponent().getClassName());
		}
	}
}
