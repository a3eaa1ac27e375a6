/*
 * Describes one fetch job and records its outcome: the source type decides which of url, path and
 * file name must be set (see isUseful). EasyDataGet fills in data, progress and the done flag
 * while it runs, and a caller or manager reads them back. The cancel flag is volatile so that a
 * cancel set on one thread is seen by the fetch loops in EasyDataGet, which poll isNeedCancel on
 * each read. For netandsave jobs the content is in the file at getPathAndFile and is reached
 * through get or getStringData, not getData.
 */
package com.example.easydataapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记型的数据<br>
 * 在EasyDataGet中和本类一起工作，本类中的一些方法只是作为记录一些过程中数据的使用的<br>
 * 若有请求和查询，本类起着一个标识的作用<br>
 * <p>
 * 本类为EasyDataManager服务提供便利服务<br>
 * 
 * 本类的type有如下值，通过常量`GETTYPE_*`调用
 * <ul>
 * <li>net：与外界交流，将数据获取为字符串</li>
 * <li>local：从本地读取文件，获取为字符串</li>
 * <li>netandsave：从服务器上下载文件存储在本地，并尝试获取数据</li>
 * </ul>
 * 
 * 当使用netandsave类型时，可以逐点读取file
 */
public class EasyData {
	/**
	 * 从本地读取文件字符串
	 */
	public static final String GETTYPE_LOCAL = "local";
	/**
	 * 从服务器下载文件并存储至指定地址
	 */
	public static final String GETTYPE_NETANDSAVE = "netandsave";
	/**
	 * 从网络加载字符串
	 */
	public static final String GETTYPE_NET = "net";
	/**
	 * 创建本地文件类型的小方法
	 * ，指示文件路径和名字，以供读取
	 * 
	 * @param name
	 * @param userId
	 * @param path
	 * @param filename
	 * @return
	 */
	public static EasyData createLocalEasyData(String name, int userId,
			String path, String filename) {
		// Only the type, path and file name are set, which is exactly what isUseful requires for
		// the local type.
		EasyData re = new EasyData(GETTYPE_LOCAL, name, userId);
		re.setPath(path);
		re.setFileName(filename);
		return re;
	}

	/**
	 * 创建一个netandsave数据类型，总会把数据保存到本地存储上
	 * @param name
	 * @param userid
	 * @param url
	 * @param path
	 * @param filename
	 * @return
	 */
	public static EasyData createNetAndSaveEasyData(String name, int userid,
			String url, String path, String filename) {
		EasyData data = new EasyData(GETTYPE_NETANDSAVE, name, userid);
		data.setUrl(url);
		data.setPath(path);
		data.setFileName(filename);
		return data;
	}

	/**
	 * 创建网络类型的小方法
	 * 
	 * @param name
	 * @param userId
	 * @param url
	 * @return
	 */
	public static EasyData createNetEasyData(String name, int userId, String url) {
		EasyData re = new EasyData(GETTYPE_NET, name, userId);
		re.setUrl(url);
		return re;
	}

	private String _sType;
	private String _sName;
	private String _sData;
	private int _nUserId;
	/**
	 * 取消提取该任务
	 */
	private volatile boolean _NeedToCancel = false;

	/**
	 * 下载进度，将在下载步骤中被插入值
	 */
	private float _nDownScale;
	/**
	 * 获取完成之后将设置为true
	 */
	private boolean _HasGet = false;
	/**
	 * 请求超时时间（毫秒），请求失败后累计等待超过该值则不再重试
	 */
	private int _nTimeout = 10000;
	/**
	 * 请求失败后重试前等待的时间间隔（毫秒）
	 */
	private int _nWaitTime = 500;

	private EasyDataUser _User;
	/**
	 * 路径，获取到的File将放在该路径中
	 */
	private String _sPath;

	/**
	 * 数据地址，用于与外部交流
	 */
	private String _sUrl;
	/**
	 * 文件名，用于File存储时
	 */
	private String _sFileName;

	/**
	 * @param type
	 * @param name
	 * @param userid
	 */
	public EasyData(String type, String name, int userid) {
		// No check happens here; call isUseful before handing the object to a fetch, since
		// EasyDataGet uses the path or url its type needs directly.
		_sType = type;
		_sName = name;
		_nUserId = userid;
	}

	/**
	 * 取消该任务
	 */
	public void cancel() {
		_NeedToCancel = true;
	}

	/**
	 * 当该数据为netandsave类型且提取完成时，可以用这个方法打开FileInputStream
	 * 
	 * @return
	 */
	public FileInputStream get() {
		FileInputStream re = null;
		// Null is returned unless the job is marked done, is of the netandsave type and its file
		// exists; the caller owns the returned stream and must close it.
		if (hasget() && _sType.equals(GETTYPE_NETANDSAVE)) {
			File file = new File(getPathAndFile());
			if (file.exists()) {
				try {
					re = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return re;
	}

	/**
	 * 获取获取到的数据，如果是netandsave类型的请使用get方法返回的FileInputStream
	 * 
	 * @return
	 */
	public String getData() {
		return _sData;
	}

	/**
	 * @return
	 */
	public float getDownScale() {
		return _nDownScale;
	}

	/**
	 * 获取本对象的基本信息，用于LOG
	 * 
	 * @return
	 */
	public String getInfo() {
		// The file part appears only when a path is set, and it prints null if the file name is
		// missing.
		String re = "EasyData:userId=" + _nUserId + ",name=" + _sName;
		if (_sUrl != null) {
			re += ",url=" + _sUrl;
		}
		if (_sPath != null) {
			re += ",file=" + getPathAndFile();
		}
		return re;
	}

	/**
	 * 由此对象生成JSON文件，将包含信息：<br>
	 * hasget,type,name,data,savepath,userId
	 * 
	 * @return
	 */
	public String getJsonString() {
		// Only the path is written under savepath, not the file name, and the url is left out.
		JSONObject json = new JSONObject();
		try {
			json.put("hasget", _HasGet);
			json.put("type", _sType);
			json.put("name", _sName);
			json.put("data", _sData);
			json.put("savepath", _sPath);
			json.put("userId", _nUserId);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * 拿到该任务的名字
	 * 
	 * @return
	 */
	public String getName() {
		return _sName;
	}

	public String getPath() {
		return _sPath;
	}

	/**
	 * 返回文件访问路径和文件名拼装后的地址，路径或文件名未设置时返回null
	 * 
	 * @return
	 */
	public String getPathAndFile() {
		String re = null;
		// Both parts must be set; for example path dir and file name x.txt give dir/x.txt, and a
		// path that already ends in a slash gets a second one.
		if (_sPath != null && _sFileName != null) {
			re = _sPath + "/" + _sFileName;
		}
		return re;
	}

	/**
	 * 方便快速网络读取后可以直接读取String的方法，保存文件的请使用get方法
	 * 
	 * @return
	 */
	public String getStringData() {
		String re = null;
		// For netandsave the file is read synchronously on the calling thread through a temporary
		// local job, so this can block and returns null if that read fails; other types just
		// return the stored string.
		if (hasget()) {
			if (!_sType.equals(GETTYPE_NETANDSAVE)) {
				re = _sData;
			} else {
				EasyData localdata = EasyData.createLocalEasyData("data", 1,
						_sPath, _sFileName);
				new EasyDataGet().doGet(localdata);
				re = localdata.getData();
			}
		}
		return re;
	}

	public int getTimeout() {
		return _nTimeout;
	}

	/**
	 * 拿到该任务的类型
	 * 
	 * @return
	 */
	public String getType() {
		return _sType;
	}

	public String getUrl() {
		return _sUrl;
	}

	public EasyDataUser getUser() {
		return _User;
	}

	public int getWaitTime() {
		return _nWaitTime;
	}

	/**
	 * 拿到文件名，用于local和netandsave类型
	 * 
	 * @return
	 */
	public String getfilename() {
		return _sFileName;
	}

	/**
	 * 拿到设置好的userId
	 * 
	 * @return
	 */
	public int getuserId() {
		return _nUserId;
	}

	/**
	 * 返回当前任务是否已经完成
	 * 
	 * @return
	 */
	public boolean hasget() {
		return _HasGet;
	}

	public boolean isNeedCancel() {
		return _NeedToCancel;
	}

	/**
	 * 检查该EasyData的有效性
	 * 
	 * @return
	 */
	public boolean isUseful() {
		boolean re = true;
		// Rules per type: local needs path and file name, net needs url, netandsave needs all
		// three, and any other type, or a missing type or name, is invalid.
		if ((_sType == null) || (_sName == null)) {
			re = false;
		} else if (_sType.equals(GETTYPE_LOCAL)) {
			if (_sPath == null || _sFileName == null) {
				re = false;
			}
		} else if (_sType.equals(GETTYPE_NET)) {
			if (_sUrl == null) {
				re = false;
			}
		} else if (_sType.equals(GETTYPE_NETANDSAVE)) {
			if (_sPath == null || _sFileName == null || _sUrl == null) {
				re = false;
			}
		} else {
			re = false;
		}
		return re;
	}

	public void setData(String data) {
		_sData = data;
	}

	public void setDownScale(float downscale) {
		_nDownScale = downscale;
	}

	/**
	 * 配合{@link #setPath(String)}使用，用于local和netandsave类型
	 * 
	 * @param filename
	 */
	public void setFileName(String filename) {
		_sFileName = filename;
	}

	/**
	 * 使用这个方法将任务设置为已经提取
	 */
	public void setHasGet() {
		// Has the same effect as sethasget; EasyDataGet calls the lowercase one when a fetch
		// completes.
		_HasGet = true;
	}

	/**
	 * 设置文件所在的路径，与文件名拼装成文件地址
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		_sPath = path;
	}

	/**
	 * 设置超时时间
	 */
	public void setTimeout(int timeout) {
		_nTimeout = timeout;
	}

	public void setUrl(String url) {
		_sUrl = url;
	}

	public void setUser(EasyDataUser user) {
		_User = user;
	}

	/**
	 * 设置一次等待时间，设置的过长或过小都会影响请求的及时性
	 * 
	 * @param wait
	 */
	public void setWaitTime(int wait) {
		// Together with the timeout this sets how many retries a failing request gets: with the
		// defaults 10000 and 500 it sleeps at most 20 times.
		_nWaitTime = wait;
	}

	public void sethasget() {
		_HasGet = true;
	}

}
