/*
 * Tests the environment helpers. LogService uploads the locally kept log history to storage
 * objects on a local StorageServer. BCSLog.savetolocal keeps a key list. Info fills its value maps
 * from an activity and from the network state. The storage client reads its address from the
 * bcs.host system property, which is set before each test and cleared after it.
 */
package com.example.easyenvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvolia.dragonseal.AppSandbox;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StorageServer;

public class EasyEnvironmentTest extends AppSandbox {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * BCSLog's preferences file. An empty map means the service has uploaded the history and
	 * cleared it.
	 */
	private final SharedPreferences history = app.getSharedPreferences("BCSLog", Context.MODE_PRIVATE);
	private StorageServer storage;

	@Before
	public void startStorage() throws Exception {
		storage = new StorageServer(0);
		System.setProperty("bcs.host", "http://127.0.0.1:" + storage.getPort());
	}

	@After
	public void stopStorage() {
		storage.stop();
		System.clearProperty("bcs.host");
	}

	/**
	 * Seeds an object in bucket gameapp. BCSHelper only logs a failed put, so a seeding failure
	 * surfaces later as a wrong stored value.
	 */
	private static void store(String object, String text) {
		BCSHelper.putObjectByFile(BCSHelper.get("key", "secret", "gameapp", object), text);
	}

	/**
	 * Reads the object with a plain GET, returning null if the read fails.
	 */
	private static String stored(String object) {
		try (var in = new URL(BCSHelper.generateUrl(BCSHelper.get("key", "secret", "gameapp", object)))
				.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private void startLogService() {
		Robolectric.buildService(LogService.class).create();
	}

	@Test
	public void logServiceUploadsHistoryAndRaisesCounter() throws Exception {
		// Names the counter and content objects. With the counter at 0 and two entries, the upload
		// sets the counter to 2 and writes both entries with CRLF after each.
		LogService.setOption(app, "lognum", "logcontent");
		store("lognum", "0");
		store("logcontent", "none");
		BCSLog.savetolocal("a", "entry a", app);
		BCSLog.savetolocal("b", "entry b", app);
		startLogService();
		// Waiting for the history to clear avoids reading storage before the upload finishes.
		assertTrue(await(() -> history.getAll().isEmpty()));
		assertEquals("2", stored("lognum"));
		// The seeded content "none" was replaced, not appended to.
		assertEquals("entry a\r\nentry b\r\n", stored("logcontent"));

		BCSLog.savetolocal("c", "entry c", app);
		startLogService();
		assertTrue(await(() -> history.getAll().isEmpty()));
		assertEquals("3", stored("lognum"));
		// The second run appends to the stored text with an extra CRLF between the old and new
		// parts, and the counter goes from 2 to 3.
		assertEquals("entry a\r\nentry b\r\n\r\nentry c\r\n", stored("logcontent"));
	}

	@Test
	public void logServiceUploadsNothingWithoutOptionsOrPastLimit() throws Exception {
		// The counter starts at 1001. The first start has no options set, and the second has
		// options but still uploads nothing. Fixed sleeps are used because no change is expected
		// to signal completion.
		store("lognum", "1001");
		store("logcontent", "none");
		BCSLog.savetolocal("a", "entry a", app);
		startLogService();
		Thread.sleep(500);
		LogService.setOption(app, "lognum", "logcontent");
		startLogService();
		Thread.sleep(500);
		assertEquals("entry a", history.getString("a", null));
		assertEquals("1001", stored("lognum"));
		assertEquals("none", stored("logcontent"));
	}

	@Test
	public void savetolocalListsEachKeyOnce() {
		BCSLog.savetolocal("a", "first", app);
		BCSLog.savetolocal("b", "other", app);
		BCSLog.savetolocal("a", "second", app);
		// The keys are kept as a JSON array. Writing "a" twice lists it once and keeps the newer
		// value.
		assertEquals("[\"a\",\"b\"]", history.getString("keys", null));
		assertEquals("second", history.getString("a", null));
	}

	@Test
	public void infoFillsValuesUnderTheirNamesAndKeepsNoActivity() {
		Info info = new Info();
		// An activity is passed in, but Info stores the application context, as the assertSame
		// shows.
		info.EasyInit(Robolectric.buildActivity(Activity.class).setup().get());
		assertSame(app, info._ObjectValues.get("context"));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, (int) info._IntValues.get("screenwidth"));
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, (int) info._IntValues.get("screenheight"));
		assertFalse(info._BooleanValues.get("islandscape"));
		assertTrue(info._StringValues.get("sdroot").length() > 0);
		assertTrue(info._BooleanValues.get("islinktonet"));
		assertTrue(info._IntValues.containsKey("statusbarheight"));
		// EasyInit leaves islinkwifi unset, and deepInit below sets it.
		assertFalse(info._BooleanValues.containsKey("islinkwifi"));

		// Mobile is disconnected and wifi is connected, both with type names, so deepInit finds a
		// wifi link.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
		info.deepInit(app);
		assertTrue(info._BooleanValues.get("islinkwifi"));
	}

	/** Robolectric's networks carry no type name, which deepInit compares; a device's do. */
	private void network(int type, String name, NetworkInfo.State state) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		// The type name is set by reflection because newInstance takes none.
		ReflectionHelpers.setField(network, "mTypeName", name);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(type, network);
	}
}
