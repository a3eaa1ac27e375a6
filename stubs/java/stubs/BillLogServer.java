/*
 * Stand-in for the bill-log server that BillLog.sendLog reports purchases to, which cannot be had
 * here. It listens on a loopback port, reads each packet (four-byte platform header, four-byte
 * length, then the body XOR 'm': phone or UID 12 bytes, game id 4, charge code 12, money 4) and
 * prints its fields, one line per purchase.
 * Start: java -cp target/classes stubs.BillLogServer [port]   (34599, the test port, by default)
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BillLogServer implements Runnable {
	private final ServerSocket socket;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	public BillLogServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "BillLogServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The next purchase line printed, or null when none came within the time. */
	public String nextLine(long millis) throws InterruptedException {
		return lines.poll(millis, TimeUnit.MILLISECONDS);
	}

	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				DataInputStream in = new DataInputStream(client.getInputStream());
				byte[] header = new byte[4];
				in.readFully(header);
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				for (int i = 0; i < body.length; i++) {
					body[i] ^= 'm';
				}
				String line = "platform=" + text(header, 0, 4) + " uid=" + text(body, 0, 12)
						+ " game=" + text(body, 12, 4) + " code=" + text(body, 16, 12)
						+ " money=" + ByteBuffer.wrap(body, 28, 4).getInt();
				System.out.println(line);
				lines.add(line);
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println("bill log stand-in: " + e);
				}
			}
		}
	}

	private static String text(byte[] bytes, int from, int length) {
		return new String(bytes, from, length, StandardCharsets.US_ASCII).replace("\0", "");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 34599;
		new BillLogServer(port);
		System.out.println("bill-log stand-in on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
