/*
 * Performs the actual fetch for an EasyData on the calling thread, with doGet choosing the net,
 * netandsave or local path by type. Each path streams its input, updates the data's progress and
 * checks its cancel flag on every read. On success it stores the result and marks the data done. A
 * non-200 HTTP reply is retried after sleeping the data's wait time until the total wait reaches
 * its timeout. Failures are printed or logged instead of being raised, so a caller learns the
 * outcome only from hasget and getData.
 */
package com.example.easydataapi;

import android.util.Log;

import com.example.easyenvironment.MEDLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 中介类，本类帮助EasyData向外界拿数据<br>
 *
 * 使用{@link #doGet(EasyData)}方法，获取到的内容将写入该EasyData中<br>
 */
public class EasyDataGet {
	/**
	 * 记录已经花费的等待时间
	 */
	private int _nHaveWaitTime = 0;

	/**
	 * 将EasyData获取之后写入到对应FileOutPutStream中
	 * 
	 * @param data
	 * @throws FindFileTimeoutException
	 *             如果已经超时
	 */
	private void getAndSave(EasyData data) throws FindFileTimeoutException {

		// The directory and an empty target file are created before the request, so a failed or
		// cancelled download can leave an empty or partial file while the job stays not done.
		try {

			File path = new File(data.getPath());
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(data.getPathAndFile());
			if (!file.exists()) {
				file.createNewFile();
			}
			HttpGet hget = new HttpGet(data.getUrl());
			HttpResponse response = new DefaultHttpClient().execute(hget);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				// 将内容从in中读入、写入out中。
				InputStream in = response.getEntity().getContent();
				// The content length is -1 when the server sends none, and then progress is never
				// updated; with 2048 bytes expected and 512 read so far, progress is 25.
				int count = (int) response.getEntity().getContentLength();
				float readcount = 0;
				byte buffer[] = new byte[1024];
				OutputStream out = new FileOutputStream(data.getPathAndFile());
				int readLength = 0;

				while ((readLength = in.read(buffer)) != -1) {

					// On cancel both streams are closed and the method returns without marking the
					// data done.
					if (data.isNeedCancel()) {
						out.close();
						in.close();
						MEDLog.i(this, "run method will return,data info:"
								+ data.getInfo());
						return;
					}
					out.write(buffer, 0, readLength);
					readcount += readLength;
					if (count > 0) {// 没有长度时无法计算进度
						data.setDownScale(readcount / count * 100f);
					}
				}
				out.close();
				in.close();
				data.sethasget();

			} else {
				// 等待之后重载
				if (_nHaveWaitTime >= data.getTimeout()) {// /超时跳出
					throw new FindFileTimeoutException();
				}

				// /等待一段时间后重试
				try {
					Thread.sleep(data.getWaitTime());
					_nHaveWaitTime += data.getWaitTime();
					getAndSave(data);// /再访问一次
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the retries without the timeout exception and restores the
					// thread's interrupt flag.
					Thread.currentThread().interrupt();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void getStringFromLocal(EasyData data) throws FileNotFoundException {
		File file = new File(data.getPathAndFile());
		if (!file.exists()) {
			Log.e("getFromLocal", "file not find! path:"
					+ data.getPathAndFile());
			throw new FileNotFoundException();
		}
		try {
			InputStream in = new FileInputStream(file);
			BufferedInputStream buff = new BufferedInputStream(in);
			// available supplies the file size used as the progress total; for an empty file the
			// loop never runs, so the zero total is never divided by.
			int count = buff.available();
			float readcount = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = buff.read()) != -1) {

				if (data.isNeedCancel()) {
					buff.close();
					in.close();
					MEDLog.i(this, "run method will return,data info:"
							+ data.getInfo());
					return;
				}
				baf.append((byte) current);
				readcount++;
				data.setDownScale(readcount / count * 100f);
			}
			// Bytes are collected one at a time and decoded as UTF-8 only after the whole file is
			// read, so multi-byte characters are never split.
			data.setData(EncodingUtils.getString(baf.toByteArray(), "UTF-8"));
			buff.close();
			in.close();
			data.sethasget();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存EasyData中的从网络得到的字符串
	 * 
	 * @param data
	 * @throws FindFileTimeoutException
	 */
	private void getStringFromNet(EasyData data) throws FindFileTimeoutException {

		try {

			HttpGet hget = new HttpGet(data.getUrl());
			HttpResponse response = new DefaultHttpClient().execute(hget);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				// 将内容从in中读入
				InputStream in = response.getEntity().getContent();
				BufferedInputStream buff = new BufferedInputStream(in);
				int count = (int) response.getEntity().getContentLength();
				float readcount = 0;
				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = buff.read()) != -1) {

					if (data.isNeedCancel()) {
						buff.close();
						in.close();
						MEDLog.i(this, "run method will return,data info:"
								+ data.getInfo());
						return;
					}
					baf.append((byte) current);
					readcount++;
					if (count > 0) {// 没有长度时无法计算进度
						data.setDownScale(readcount / count * 100f);
					}
				}
				data.setData(EncodingUtils.getString(baf.toByteArray(), "UTF-8"));
				buff.close();

				in.close();
				data.sethasget();

			} else {
				// 等待之后重载
				if (_nHaveWaitTime >= data.getTimeout()) {// /超时跳出
					MEDLog.e(this, data.getInfo());
					throw new FindFileTimeoutException();
				}

				// /等待一段时间后重试
				try {
					Thread.sleep(data.getWaitTime());
					_nHaveWaitTime += data.getWaitTime();
					getStringFromNet(data);// /再访问一次
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据data的类型选择获取方式，并把数据写入data中
	 */
	public void doGet(EasyData data) {
		// The three checks are independent ifs: an unknown type matches none and leaves the data
		// untouched. Every fetch failure is swallowed here and leaves hasget false.
		if (data.getType().equals(EasyData.GETTYPE_NET)) {
			try {
				getStringFromNet(data);
			} catch (FindFileTimeoutException e) {
				e.printStackTrace();
			}

		}
		if (data.getType().equals(EasyData.GETTYPE_NETANDSAVE)) {
			try {
				getAndSave(data);
			} catch (FindFileTimeoutException e) {
				e.printStackTrace();
			}

		}
		if (data.getType().equals(EasyData.GETTYPE_LOCAL)) {
			try {
				getStringFromLocal(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
