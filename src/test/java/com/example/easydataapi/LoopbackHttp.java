package com.example.easydataapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP server for the tests: each path answers its own name as text, with its length
 * (/chunked without it); /slow sends ten of its hundred bytes and holds the rest until released.
 */
public class LoopbackHttp {
	private final HttpServer server;
	public final CountDownLatch release = new CountDownLatch(1);

	public LoopbackHttp() throws IOException {
		// Port 0 picks a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/slow") ? new byte[100] : ("text of " + path).getBytes("UTF-8");
			// A length of 0 makes HttpServer send the body chunked, with no length, which is what
			// /chunked tests.
			exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, path.equals("/slow") ? 10 : body.length);
			out.flush();
			// Holds the rest of /slow for up to 10 s; stop() counts the latch down so shutdown is
			// not held up.
			try {
				if (path.equals("/slow") && release.await(10, TimeUnit.SECONDS)) {
					out.write(body, 10, 90);
				}
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		release.countDown();
		server.stop(0);
	}
}
