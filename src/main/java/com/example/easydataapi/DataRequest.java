/*
 * Carries one external request (create, progress or cancel) for EasyDataGetManager.getByRequest.
 * It is built from JSON text, from a valid EasyData, or from a type, name and user id. A create
 * request also carries the EasyData fields (source type, url, path, file name), and toEasyData
 * turns it back into an EasyData for the manager to fetch. Validity here only means a type and a
 * data name are present; whether the fields fit the source type is checked later on the resulting
 * EasyData.
 */
package com.example.easydataapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外界的请求，应用于局域网，或者本机应用之间的沟通<br>
 * 
 * 示例：
 * <p>
 * type=create,userid=1,dataname=wolf,easydatatype=net,url=...
 * ----&gt; 创建 EasyData 对象
 * <p>
 * type=progress,userid=1,dataname=wolf ----&gt; 回应 wait(带progress) || complete || notask
 * 
 * 
 * type 的取值：
 * <ul>
 * <li>create：创建一个新的任务，等待之后的取得。</li>
 * <li>progress：用于获取某任务的进度，发送该请求之后，如果得到了回应且回应type为complete
 * ，则回应中将包含数据，如果是netandsave类型，则回应中包含文件地址</li>
 * <li>cancel：用于取消某个任务</li>
 * </ul>
 */
public class DataRequest {
	/**
	 * 用于告知EasyDataManager创建任务
	 */
	public static final String REQUESTTYPE_CREATETASK = "create";
	/**
	 * 用于告知EasyDataManager将当前对应Task的进度通过Answer传回
	 */
	public static final String REQUESTTYPE_PROGRESS = "progress";
	/**
	 * 用于取消获取
	 */
	public static final String REQUESTTYPE_CANCEL = "cancel";

	/**
	 * 由json字符串创建DataRequest对象
	 * ，能获取到的域有：userid,dataname,type,easydatatype,path,filename,url<br>
	 * 但请注意域中的值应该满足一定的规范，比如userid必须用int型能存储的数字
	 * 
	 * @param jsonstring
	 * @return
	 */
	public static DataRequest createByJsonString(String jsonstring) {
		// Fields are read in a fixed order inside one try block, so a wrong-typed field such as a
		// non-numeric userid stops parsing and leaves only the fields read before it set.
		// Malformed JSON yields an empty request whose isUseful is false. The method never returns
		// null.
		DataRequest re = new DataRequest();
		try {
			JSONObject obj = new JSONObject(jsonstring);

			if (obj.has("userid")) {
				re.setUserId(obj.getInt("userid"));
			}
			if (obj.has("dataname")) {
				re.setDataName(obj.getString("dataname"));
			}
			if (obj.has("type")) {
				re.setType(obj.getString("type"));
			}
			if (obj.has("easydatatype")) {
				re.setEasyDataType(obj.getString("easydatatype"));
			}
			if (obj.has("path")) {
				re.setPath(obj.getString("path"));
			}
			if (obj.has("filename")) {
				re.setFileName(obj.getString("filename"));
			}
			if (obj.has("url")) {
				re.setUrl(obj.getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return re;
	}

	/**
	 * 由一个有效的EasyData创建一个类型为create的请求<br>
	 * 
	 * 无效的EasyData将返回null
	 * 
	 * @param data
	 * @return
	 */
	public static DataRequest instance(EasyData data) {
		DataRequest re;
		// Only a data that passes EasyData.isUseful is copied; its user listener and fetch state
		// are not carried into the request.
		if (data.isUseful()) {
			re = new DataRequest();
			re.setType(REQUESTTYPE_CREATETASK);
			re.setUserId(data.getuserId());
			re.setDataName(data.getName());
			re.setEasyDataType(data.getType());
			re.setPath(data.getPath());
			re.setFileName(data.getfilename());
			re.setUrl(data.getUrl());
		} else {
			re = null;
		}
		return re;
	}

	/**
	 * 这一方法将创建类型为cancel和progress的请求，因为只需要两个对象
	 * 
	 * @param type
	 *            只允许取REQUESTTYPE_PROGRESS和REQUESTTYPE_CANCEL
	 * @param dataname
	 * @param userid
	 * @return
	 */
	public static DataRequest instance(String type, String dataname, int userid) {
		// The type is stored as given without being checked against the two allowed constants;
		// getByRequest treats any type other than create or progress as a cancel.
		DataRequest re;
		re = new DataRequest();
		re.setType(type);
		re.setDataName(dataname);
		re.setUserId(userid);

		return re;
	}

	private String _sType;
	private int _nUserId;
	private String _sDataName;
	private String _sEasyDataType;
	private String _sUrl;
	private String _sPath;
	private String _sFileName;

	public String getDataName() {
		return _sDataName;
	}

	public String getEasyDataType() {
		return _sEasyDataType;
	}

	public String getFileName() {
		return _sFileName;
	}

	public String getPath() {
		return _sPath;
	}

	public String getType() {
		return _sType;
	}

	public String getUrl() {
		return _sUrl;
	}

	public int getUserId() {
		return _nUserId;
	}

	public boolean isUseful() {
		boolean re = true;
		if (_sDataName == null || _sType == null) {
			re = false;
		}
		return re;
	}

	public void setDataName(String dataname) {
		_sDataName = dataname;
	}

	public void setEasyDataType(String easydatatype) {
		_sEasyDataType = easydatatype;
	}

	public void setFileName(String fileName) {
		_sFileName = fileName;
	}

	public void setPath(String path) {
		_sPath = path;
	}

	public void setType(String type) {
		_sType = type;
	}

	public void setUrl(String url) {
		_sUrl = url;
	}

	public void setUserId(int userid) {
		_nUserId = userid;
	}

	/**
	 * 由当前请求转化为EasyData类，由于本类主要用于请求，不需要各种监听器，因此本方法作为方便使用之用
	 * @return
	 */
	public EasyData toEasyData(){
		// Type, name and id go through the constructor as they are; the resulting object's
		// isUseful decides whether they and the optional fields fit the source type.
		EasyData re = new EasyData(_sEasyDataType, _sDataName, _nUserId);
		if(_sPath!=null){
			re.setPath(_sPath);
		}
		if(_sFileName!=null){
			re.setFileName(_sFileName);
		}
		if(_sUrl!=null){
			re.setUrl(_sUrl);
		}
		return re;
	}
}
