/*
 * Uploads locally queued log text to BCS storage objects by a read-modify-write. sendlogstart
 * records its arguments and fetches the counter object, and successcallback parses the count. If
 * the count is within the limit, contentstart fetches the content object, whose reply is merged
 * with the queued text and written back along with the raised counter. savetolocal queues entries
 * in the "BCSLog" preferences, and removehistory clears them after a write. set must run before
 * sendlogstart, since every object URL is built from the stored credentials and bucket.
 */
package com.example.easyenvironment;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.example.easydataapi.EasyData;
import com.example.easydataapi.EasyDataGetManager;
import com.example.easydataapi.EasyDataUser;

import org.json.JSONArray;
import org.json.JSONException;

public class BCSLog implements EasyDataUser {
	private String accessKey = "";

	private String secretKey = "";
	private String bucket = "";
	private Context _Context;

	public BCSLog(Context context) {
		_Context = context;
	}

	

	/**
	 * Reads _sContentObject, which sendlogstart sets; the reply reaches successcallback under the
	 * name "content".
	 */
	private void contentstart() {
		MEDLog.i(this, "send content start");
		EasyData _contentdata = EasyData.createNetEasyData("content", 1,
				BCSHelper.generateUrl(BCSHelper.get(accessKey, secretKey,
						bucket, _sContentObject)));
		_contentdata.setUser(this);
		EasyDataGetManager.getInstance().getByCallback(_contentdata);
	}

	private int _nAddNum;
	private String _sLognumObject;
	private int _nMaxNum;
	private String _sContent;
	private String _sContentObject;
	private int _nLogNum;

	public void failcallback(String name) {

	}

	/**
	 * Deletes every key listed in "keys" and the list itself; if the list cannot be parsed, only
	 * "keys" is removed and the entries stay.
	 */
	private void removehistory() {
		SharedPreferences sp = _Context
				.getSharedPreferences("BCSLog", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String sKeys = sp.getString("keys", "[]");
		editor.remove("keys");
		try {
			JSONArray keys = new JSONArray(sKeys);
			for (int i = 0; i < keys.length(); i++) {
				editor.remove(keys.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Stores content under key and records key once in the JSON "keys" list; a repeated key
	 * overwrites its content but keeps a single list entry.
	 */
	public static void savetolocal(String key, String content, Context con) {
		SharedPreferences sp = con.getSharedPreferences("BCSLog",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, content);
		String sKeys = sp.getString("keys", "[]");
		JSONArray keys = null;
		try {
			keys = new JSONArray(sKeys);
			if (keys.length() == 0) {
				keys.put(key);
			}
			for (int i = 0; i < keys.length(); i++) {
				if (keys.getString(i).equals(key)) {
					break;
				} else if (keys.length() - 1 == i) {
					keys.put(key);
					MEDLog.i("BCSLog", "have saved key:" + key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (keys != null) {
			editor.putString("keys", keys.toString());
		} else {
			MEDLog.e("BCSLog", "keys is null");
		}
		editor.commit();
	}

	/**
	 * num is the number of entries in content; it is added to the remote counter once the content
	 * has been written.
	 */
	public void sendlogstart(String lognumobject, int maxnum, String content,
			String contentobject, int num) {
		_nAddNum = num;
		_sLognumObject = lognumobject;
		_nMaxNum = maxnum;
		_sContent = content;
		_sContentObject = contentobject;
		MEDLog.i(this, "try to get lognum");
		String urls = BCSHelper.generateUrl(BCSHelper.get(accessKey, secretKey,
				bucket, lognumobject));
		MEDLog.i(this, "lognum url:" + urls);
		EasyData _lognumdata = EasyData.createNetEasyData("lognum", 1, urls);
		_lognumdata.setUser(this);
		EasyDataGetManager.getInstance().getByCallback(_lognumdata);
	}

	public void set(String key, String secret, String bucketname) {
		accessKey = key;
		secretKey = secret;
		bucket = bucketname;
	}

	public void successcallback(EasyData data) {
		if (data.getName().equals("lognum")) {
			// A non-numeric reply makes Integer.valueOf throw here. If the count exceeds _nMaxNum,
			// nothing is uploaded and the local history is kept.
			_nLogNum = Integer.valueOf(data.getStringData().trim());
			MEDLog.i(this, "get log num success,num" + _nLogNum);
			if (_nLogNum <= _nMaxNum) {
				contentstart();
			}
		}
		if (data.getName().equals("content")) {
			MEDLog.i(this, "get content success,content:"
					+ data.getStringData());
			MEDLog.i(this, "history content:" + _sContent);
			String finalcontent = "";
			// A reply of "none" means there is no earlier content, so the queued text is written
			// alone.
			if (data.getStringData().trim().equals("none")) {
				finalcontent = _sContent;
			} else {
				finalcontent = data.getStringData() + "\r\n" + _sContent;
			}
			BaiduBCS bcs = BCSHelper.get(accessKey, secretKey, bucket,
					_sContentObject);
			BCSHelper.putObjectByFile(bcs, finalcontent);
			bcs = BCSHelper.get(accessKey, secretKey, bucket, _sLognumObject);
			// E.g. a remote count of 5 plus three queued entries writes back 8. Content is written
			// first, then the counter, then the local queue is cleared.
			_nLogNum += _nAddNum;
			BCSHelper.putObjectByFile(bcs, String.valueOf(_nLogNum));
			removehistory();
			MEDLog.i(this, "log complete");
		}
	}
	
}
