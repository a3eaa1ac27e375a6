/*
 * Stand-in for the cloud storage service that LogService uploads to, which cannot be had here:
 * a small HTTP server on loopback that keeps objects in memory by bucket and name.
 * GET /bucket/name answers the object's bytes with their length, or 404; PUT /bucket/name stores
 * the request body.
 * Start: java -cp target/classes stubs.StorageServer [port]   (8090 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageServer {
	private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	private final HttpServer server;

	public StorageServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath();
		if ("PUT".equals(exchange.getRequestMethod())) {
			byte[] body = exchange.getRequestBody().readAllBytes();
			objects.put(key, body);
			System.out.println("storage: PUT " + key + " (" + body.length + " bytes)");
			exchange.sendResponseHeaders(200, -1);
		} else {
			byte[] body = objects.get(key);
			System.out.println("storage: GET " + key + (body == null ? " (404)" : ""));
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		new StorageServer(port);
		System.out.println("storage stand-in on http://127.0.0.1:" + port);
	}
}
