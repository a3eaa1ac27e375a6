/*
 * Tests the local push path. The boot receiver starts TimerService, and the service's getMessage
 * posts one notification for a finished area. It records that area as notified so it is not posted
 * again, and it posts nothing when the push setting is off. Areas are written into the same shared
 * preferences file and keys the game uses.
 */
package com.evvolia.dragonseal.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvolia.dragonseal.AppSandbox;
import com.evvolia.dragonseal.WeakWarrior2;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class LocalPushTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", 0);

	/** Stores an area as the game does: the status encoded, run time and last time in seconds. */
	private void area(int i, int status, int runTime, long secondsAgo) {
		long now = System.currentTimeMillis() / 1000;
		// The status is stored as (status + 350) * 3, so status 1 is stored as 1053. The last time
		// is now minus secondsAgo, in seconds.
		prefs.edit().putInt("AREA" + i + "_STATUS", (status + 350) * 3).putInt("AREA" + i + "_RT", runTime)
				.putInt("AREA" + i + "_LT", (int) (now - secondsAgo)).commit();
	}

	private List<Notification> checkAreas() throws Exception {
		ServiceController<TimerService> controller = Robolectric.buildService(TimerService.class).create();
		// getMessage is invoked by reflection to run one check directly. await(() -> true) then
		// idles the main looper once so that any posted work runs.
		ReflectionHelpers.callInstanceMethod(controller.get(), "getMessage");
		await(() -> true);
		controller.destroy();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void receiverStartsTimerService() {
		new TimerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(TimerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void checkNotifiesEachFinishedAreaOnce() throws Exception {
		// Area 0 has status 1 and a 60 s run that started 120 s ago, so it is over. Area 1 has a
		// 600 s run that started 10 s ago, so it is still running. Area 2 has status 2. Only area
		// 0 may notify.
		area(0, 1, 60, 120);
		area(1, 1, 600, 10);
		area(2, 2, 60, 120);

		List<Notification> posted = checkAreas();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Dragon Seal", shadowOf(n).getContentTitle());
		assertEquals("Your character has returned from an expedition!", shadowOf(n).getContentText());
		assertEquals(WeakWarrior2.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Area0NTShowed marks area 0 as notified. The second check therefore posts nothing new,
		// and the total stays at one.
		assertTrue(prefs.getBoolean("Area0NTShowed", false));

		assertEquals(1, checkAreas().size());
	}

	@Test
	public void checkPostsNothingWhenPushIsOff() throws Exception {
		area(0, 1, 60, 120);
		// A SETTINGLOCALPUSHALLOW of 0 suppresses the notification even though area 0 is over.
		prefs.edit().putInt("SETTINGLOCALPUSHALLOW", 0).commit();
		assertEquals(0, checkAreas().size());
	}
}
