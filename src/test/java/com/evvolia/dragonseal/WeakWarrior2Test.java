/*
 * Launches WeakWarrior2 under Robolectric and checks startup. The application is App with Parse
 * already initialised before any activity exists, both agreement dialogs are shown, and the timer
 * and log services are started in that order.
 */
package com.evvolia.dragonseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.evvolia.dragonseal.localpush.TimerService;
import com.example.easyenvironment.LogService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WeakWarrior2Test extends AppSandbox {

	@Test
	public void startInitialisesParseShowsTermsAndStartsServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		assertEquals(true, callStatic("com.parse.Parse", "isInitialized"));

		Robolectric.buildActivity(WeakWarrior2.class).setup();

		// There are two dialogs, and the latest one is the personal-information dialog because
		// onCreate opens it second.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog latest = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.agreeperon_title), latest.getTitle());
		assertEquals(app.getString(R.string.agreed_person_text),
				((TextView) latest.getView()).getText().toString());
		// getNextStartedService returns services in the order they were started, so TimerService
		// must come out before LogService.
		assertEquals(TimerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LogService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
