/*
 * Tests BillLog.sendLog against a local line server. The checks are: each purchase platform sends
 * one line with its own header; the overload without an address takes its host from the
 * billlog.host system property; and a port with no listener shows a failure toast.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvolia.dragonseal.AppSandbox;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.BillLogServer;

public class BillLogTest extends AppSandbox {
	private final Activity act = Robolectric.setupActivity(Activity.class);

	private static boolean toastSays(String text) throws InterruptedException {
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendLogSendsEachPurchaseWithItsPlatformHeader() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back.
		BillLogServer server = new BillLogServer(0);
		int[] platforms = {BillLog.GOOGLE, BillLog.SKT, BillLog.KT, BillLog.LGU, BillLog.EXTRA};
		String[] headers = {"MXG", "MXS", "MXK", "MXL", "MX6"};
		for (int i = 0; i < platforms.length; i++) {
			// The money value differs per platform, e.g. 1100 for GOOGLE and 1104 for EXTRA, so
			// each line is matched to its own send.
			BillLog.sendLog(act, "127.0.0.1", server.getPort(), "G001", "CHARGE0001", 1100 + i, platforms[i], true);
			assertEquals("platform=" + headers[i] + " uid=020000000000 game=G001 code=CHARGE0001 money="
					+ (1100 + i), server.nextLine(10000));
		}
		// The success toast can appear after the sends return, so the test waits for it on the
		// main looper.
		assertTrue(toastSays("Send Log Success!!"));
		server.close();
	}

	@Test
	public void defaultServerComesFromSetting() throws Exception {
		// A fixed port is needed because this overload takes no port and must connect to its
		// default port. Only the host comes from the property.
		BillLogServer server = new BillLogServer(34599);
		System.setProperty("billlog.host", "127.0.0.1");
		try {
			BillLog.sendLog(act, "G002", "CHARGE0002", 500, BillLog.GOOGLE, true);
			assertEquals("platform=MXG uid=020000000000 game=G002 code=CHARGE0002 money=500",
					server.nextLine(10000));
		} finally {
			// The property is cleared in finally so that later tests do not inherit the host.
			System.clearProperty("billlog.host");
			server.close();
		}
	}

	@Test
	public void unreachableServerShowsFailure() throws Exception {
		int closedPort;
		// Binding a socket and closing it yields a port that nothing listens on, so the send's
		// connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		BillLog.sendLog(act, "127.0.0.1", closedPort, "G003", "CHARGE0003", 100, BillLog.GOOGLE, true);
		assertTrue(toastSays("Send Log FAILED!!"));
	}
}
