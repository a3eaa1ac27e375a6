/*
 * Stand-in for the cloud storage client, which no registry serves: only the members that
 * BCSHelper calls. It reaches the storage stand-in (stubs.StorageServer) at the address in the
 * system property "bcs.host", http://127.0.0.1:8090 by default. The stand-in checks no keys.
 */
package com.baidu.inf.iis.bcs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class BaiduBCS {
	private final String bucket;
	private final String object;

	public BaiduBCS(String accessKey, String secretKey, String bucket, String object) {
		this.bucket = bucket;
		this.object = object;
	}

	/** The address at which a plain GET reads the object. */
	public String generateUrl() {
		return System.getProperty("bcs.host", "http://127.0.0.1:8090") + "/" + bucket + "/" + object;
	}

	/** Stores the file's bytes as the object. */
	public void putObject(File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(generateUrl()).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(Files.readAllBytes(file.toPath()));
		}
		int code = connection.getResponseCode();
		connection.disconnect();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("put " + generateUrl() + " answered " + code);
		}
	}
}
