package com.example.easyenvironment;

import com.baidu.inf.iis.bcs.BaiduBCS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reaches one object of the cloud storage: its URL for a plain GET, and storing text as the object.
 */
public class BCSHelper {

	public static BaiduBCS get(String accessKey, String secretKey, String bucket, String object) {
		return new BaiduBCS(accessKey, secretKey, bucket, object);
	}

	public static String generateUrl(BaiduBCS bcs) {
		return bcs.generateUrl();
	}

	/**
	 * Writes the text to a temporary file and stores that file as the object. A failure is only
	 * logged.
	 */
	public static void putObjectByFile(BaiduBCS bcs, String content) {
		try {
			// The client stores files, not strings, so the text goes through a temporary file.
			File file = File.createTempFile("bcs", ".txt");
			FileOutputStream out = new FileOutputStream(file);
			// Encoded as UTF-8 whatever the platform default charset is.
			out.write(content.getBytes("UTF-8"));
			out.close();
			bcs.putObject(file);
			file.delete();
		} catch (IOException e) {
			MEDLog.e("BCSHelper", "put failed:" + e);
		}
	}
}
