/*
 * Tests the easydataapi layer against a fresh LoopbackHttp server per test. It covers callback
 * fetches of net, local and net-and-save data, and the JSON request protocol with create, progress
 * and cancel. It also covers EasyDataTask's move from a worker thread to the main thread,
 * EasyLinearDownloader ordering and cancel, Save with SaveToLocal, and FileCopy of folders and
 * bundled assets. The manager comes from getInstance and is shared, so request tests use distinct
 * userid and dataname pairs.
 */
package com.example.easydataapi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evvolia.dragonseal.AppSandbox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class EasyDataApiTest extends AppSandbox {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LoopbackHttp http;
	private final EasyDataGetManager manager = EasyDataGetManager.getInstance();

	/** Collects what a fetch reports: the data on success, the reason on failure. */
	static class Collector implements EasyDataUser {
		/**
		 * A blocking queue lets the test thread poll with a timeout while callbacks arrive from
		 * fetch threads. Success adds an EasyData, and failure adds a String.
		 */
		final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

		public void successcallback(EasyData data) {
			results.add(data);
		}

		public void failcallback(String reason) {
			results.add(reason);
		}
	}

	@Before
	public void startServer() throws IOException {
		http = new LoopbackHttp();
	}

	@After
	public void stopServer() {
		http.stop();
	}

	/**
	 * Net data named by its path. For example, net("/net") should yield "text of /net" from the
	 * server.
	 */
	private EasyData net(String path) {
		return EasyData.createNetEasyData(path, 1, http.url(path));
	}

	/**
	 * Binds port 0, closes it and returns a URL on that port, so a fetch there fails to connect.
	 */
	private static String closedUrl() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
		}
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
	}

	private JSONObject request(String json) throws Exception {
		return new JSONObject(manager.requestByJson(json));
	}

	/**
	 * Polls progress every 20 ms, up to 200 times, until the answer's type is no longer wait. It
	 * throws if the task never leaves wait.
	 */
	private JSONObject awaitComplete(String progress) throws Exception {
		for (int i = 0; i < 200; i++) {
			JSONObject answer = request(progress);
			if (!answer.getString("type").equals("wait")) {
				return answer;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("still waiting");
	}

	@Test
	public void fetchByCallbackGetsNetLocalAndSavedData() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "local.txt").toPath(), "local text".getBytes(UTF_8));
		EasyData netData = net("/net");
		EasyData local = EasyData.createLocalEasyData("local", 1, dir.getPath(), "local.txt");
		EasyData saved = EasyData.createNetAndSaveEasyData("saved", 1, http.url("/saved"),
				dir.getPath() + "/down", "saved.txt");
		Collector user = new Collector();
		// All three fetches share one Collector and may finish in any order, so only the count and
		// kind of results are checked.
		for (EasyData data : List.of(netData, local, saved)) {
			data.setUser(user);
			manager.getByCallback(data);
		}
		for (int i = 0; i < 3; i++) {
			assertTrue(user.results.poll(10, SECONDS) instanceof EasyData);
		}
		assertEquals("text of /net", netData.getStringData());
		assertEquals("local text", local.getStringData());
		assertEquals("text of /saved", saved.getStringData());
		// The net-and-save data also exposes the fetched text as a stream through get().
		assertEquals("text of /saved", new String(saved.get().readAllBytes(), UTF_8));
	}

	@Test
	public void fetchFailsOnUnreachableUrlAndRefusesBadData() throws Exception {
		Collector user = new Collector();
		EasyData down = EasyData.createNetEasyData("down", 1, closedUrl());
		down.setUser(user);
		manager.getByCallback(down);
		// An unreachable URL ends in the failure callback with a reason string, not an exception.
		assertTrue(user.results.poll(10, SECONDS) instanceof String);

		// Data without a user, and data with a null URL, are both refused. Each logs under the tag
		// getByCallback and neither calls back, which the empty poll below confirms.
		manager.getByCallback(net("/nouser"));
		EasyData useless = EasyData.createNetEasyData("useless", 1, null);
		useless.setUser(user);
		manager.getByCallback(useless);
		assertEquals(2, ShadowLog.getLogsForTag("getByCallback").size());
		assertNull(user.results.poll(300, MILLISECONDS));
	}

	@Test
	public void requestsCreateReportProgressAndComplete() throws Exception {
		String progress = "{type:'progress',userid:7,dataname:'req'}";
		// Before any create for this user and name, progress answers notask.
		assertEquals("notask", request(progress).getString("type"));
		// /chunked is sent without a content length, so this checks that completion works with no
		// known total.
		assertEquals("success", request("{type:'create',userid:7,dataname:'req',easydatatype:'net',url:'"
				+ http.url("/chunked") + "'}").getString("type"));
		JSONObject answer = awaitComplete(progress);
		assertEquals("complete", answer.getString("type"));
		assertEquals("text of /chunked", answer.getString("datacontent"));

		String dir = tmp.getRoot().getPath();
		request("{type:'create',userid:7,dataname:'file',easydatatype:'netandsave',url:'"
				+ http.url("/file") + "',path:'" + dir + "',filename:'f.txt'}");
		answer = awaitComplete("{type:'progress',userid:7,dataname:'file'}");
		// netandsave answers pathandfile as path + "/" + filename, e.g. dir + "/f.txt", and the
		// file holds the fetched text.
		assertEquals(dir + "/f.txt", answer.getString("pathandfile"));
		assertEquals("text of /file", read(dir + "/f.txt"));

		// A progress request with no dataname makes requestByJson return null, not a JSON answer.
		assertNull(manager.requestByJson("{type:'progress',userid:7}"));
	}

	@Test
	public void cancelRequestStopsRunningTask() throws Exception {
		String progress = "{type:'progress',userid:8,dataname:'slow'}";
		request("{type:'create',userid:8,dataname:'slow',easydatatype:'net',url:'" + http.url("/slow") + "'}");
		// Waits until /slow's first 10 of its 100 bytes are counted. Progress reads as 10 at that
		// point, which is 10 of 100 scaled to 100.
		for (int i = 0; i < 200 && request(progress).getDouble("progress") < 10; i++) {
			Thread.sleep(20);
		}
		assertEquals("canceled", request("{type:'cancel',userid:8,dataname:'slow'}").getString("type"));
		assertEquals("notask", request("{type:'cancel',userid:8,dataname:'none'}").getString("type"));
		// After cancel, the rest of /slow is released. The task stays at wait with progress 10, so
		// the cancelled fetch did not continue.
		http.release.countDown();
		Thread.sleep(300);
		JSONObject answer = request(progress);
		assertEquals("wait", answer.getString("type"));
		assertEquals(10, answer.getDouble("progress"), 0);
	}

	@Test
	public void taskGetsDataOffMainThreadAndPostsIt() throws Exception {
		List<Thread> threads = new CopyOnWriteArrayList<>();
		List<EasyData> posted = new CopyOnWriteArrayList<>();
		// Each override records its current thread, and doInbackground keeps the real fetch
		// through super.
		new EasyDataTask() {
			public EasyData doInbackground() {
				threads.add(Thread.currentThread());
				return super.doInbackground();
			}

			public void onPostExecute(EasyData data) {
				threads.add(Thread.currentThread());
				posted.add(data);
			}
		}.start(net("/task"));
		// onPostExecute is delivered through the main looper, so the test waits for it by idling
		// that looper.
		assertTrue(await(() -> !posted.isEmpty()));
		Thread main = Looper.getMainLooper().getThread();
		assertNotSame(main, threads.get(0));
		// The background step ran off the main thread, and the post step ran on it.
		assertSame(main, threads.get(1));
		assertEquals("text of /task", posted.get(0).getData());
	}

	@Test
	public void linearDownloaderGetsDatasInOrderPastFailuresAndStopsOnCancel() throws Exception {
		BlockingQueue<EasyData> downed = new LinkedBlockingQueue<>();
		// The middle data points at a closed port. The downloader passes over it and still
		// delivers /one, then /two, in order.
		new EasyLinearDownloader(new Vector<>(List.of(net("/one"), EasyData.createNetEasyData("down", 1, closedUrl()),
				net("/two"))), downed::add).start();
		assertEquals("text of /one", downed.poll(10, SECONDS).getData());
		assertEquals("text of /two", downed.poll(10, SECONDS).getData());

		EasyLinearDownloader slow = new EasyLinearDownloader(
				new Vector<>(List.of(net("/slow"), net("/three"))), downed::add);
		// Cancel right after start, while /slow is holding its body. After the release, neither
		// /slow nor /three is delivered.
		slow.start();
		slow.cancel();
		http.release.countDown();
		assertNull(downed.poll(500, MILLISECONDS));

		// Data made with the plain three-argument constructor is rejected when the downloader is
		// built, before any start.
		assertThrows(EasyDataIsNotUsefulException.class, () -> new EasyLinearDownloader(
				new Vector<>(List.of(new EasyData("net", "nourl", 1))), downed::add));
	}

	@Test
	public void saveToLocalWritesStringAndStreamIntoNewDirectories() throws Exception {
		String root = tmp.getRoot().getPath();
		BlockingQueue<String> saved = new LinkedBlockingQueue<>();
		// Directories a/b do not exist yet, so the save must create them.
		Save text = new Save("hello", root + "/a/b/text.txt");
		text.setUser(saved::add);
		// startInThisThread reports before it returns, so an untimed poll is enough.
		// startInNewThread below needs a timed poll.
		new SaveToLocal(text).startInThisThread();
		assertEquals(root + "/a/b/text.txt", saved.poll());
		assertEquals("hello", read(root + "/a/b/text.txt"));

		Save stream = new Save(new ByteArrayInputStream(new byte[3000]), root + "/c/stream.bin");
		stream.setUser(saved::add);
		new SaveToLocal(stream).startInNewThread();
		assertEquals(root + "/c/stream.bin", saved.poll(5, SECONDS));
		assertEquals(3000, new File(root + "/c/stream.bin").length());
	}

	@Test
	public void stoppedOrFailedStreamSaveIsNotReportedSaved() throws Exception {
		String path = tmp.getRoot().getPath() + "/stopped.bin";
		Save[] save = new Save[1];
		// The stream stops its own Save on the first read. The save therefore ends unsaved, and
		// the path's length reads 0.
		save[0] = new Save(new ByteArrayInputStream(new byte[3000]) {
			public int read(byte[] b) {
				save[0].stop();
				return super.read(b, 0, b.length);
			}
		}, path);
		new SaveToLocal(save[0]).startInThisThread();
		assertFalse(save[0].getSaved());
		assertEquals(0, new File(path).length());

		// A read that throws IOException also leaves getSaved false, and the exception does not
		// escape startInThisThread.
		Save failed = new Save(new ByteArrayInputStream(new byte[0]) {
			public int read(byte[] b) throws IOException {
				throw new IOException("read failed");
			}
		}, path);
		new SaveToLocal(failed).startInThisThread();
		assertFalse(failed.getSaved());
	}

	@Test
	public void fileCopyCopiesNestedTreeUnderTarget() throws Exception {
		File from = tmp.newFolder("from");
		// The nested sub/deep folder checks that the copy recurses and recreates folders under a
		// target that does not yet exist.
		new File(from, "sub/deep").mkdirs();
		Files.write(new File(from, "top.txt").toPath(), "top".getBytes(UTF_8));
		Files.write(new File(from, "sub/deep/leaf.txt").toPath(), "leaf".getBytes(UTF_8));
		String to = tmp.getRoot() + "/to";
		FileCopy.Instance(from.getPath(), to).start();
		assertEquals("top", read(to + "/top.txt"));
		assertEquals("leaf", read(to + "/sub/deep/leaf.txt"));
	}

	@Test
	public void leitingAssetsCopyIntoTarget() throws Exception {
		String to = tmp.getRoot().getPath();
		// The asset copy runs as three calls in this order. Afterwards, 15 regular files lie under
		// to/leiting, and item.html matches the source asset.
		FileCopy copy = FileCopy.LeitingCopy(to);
		copy.leitingcreatefile();
		copy.leitinggetallstream(RuntimeEnvironment.getApplication().getAssets());
		copy.writeAll();
		try (var files = Files.walk(new File(to, "leiting").toPath())) {
			assertEquals(15, files.filter(Files::isRegularFile).count());
		}
		assertEquals(read("src/main/assets/leiting/item.html"), read(to + "/leiting/item.html"));
	}
}
