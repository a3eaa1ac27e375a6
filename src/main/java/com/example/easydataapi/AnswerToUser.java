/*
 * Holds one reply to a DataRequest as plain fields set through setters, and toJsonString turns it
 * into JSON text that can be sent back to the requester. EasyDataGetManager.getByRequest sets the
 * type, user id and data name on every reply it builds. It adds progress only to wait replies. On
 * complete replies it sets either the data content or, for netandsave tasks, the stored file path.
 * Nothing here checks that the type is one of the constants.
 */
package com.example.easydataapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求回应的信息，可以转化成json字符串之后输出给用户
 * ，比如写进文件，或通过网络传输给用户
 */
public class AnswerToUser {
	/**
	 * 请求对应任务尚未完成
	 */
	public static final String ANSWERTOUSERTYPE_WAIT = "wait";
	/**
	 * 请求成功创建任务
	 */
	public static final String ANSWERTOUSERTYPE_CREATESUCCESS = "success";
	/**
	 * 请求无法成功创建任务
	 */
	public static final String ANSWERTOUSERTYPE_CREATEFAIL = "fail";
	/**
	 * 请求对应任务已完成
	 */
	public static final String ANSWERTOUSERTYPE_COMPLETE = "complete";
	/**
	 * 无此对应任务
	 */
	public static final String ANSWERTOUSERTYPE_NOTASK = "notask";
	/**
	 * 请求对应任务已取消
	 */
	public static final String ANSWERTOUSERTYPE_CANCELED = "canceled";
	/**
	 * 回应类型
	 */
	private String _sType;
	/**
	 * 任务的名字
	 */
	private String _sDataName;
	/**
	 * 请求者的id
	 */
	private int _nUserId;
	/**
	 * 请求进度
	 */
	private float _nProgress;
	/**
	 * 返回的数据
	 */
	private String _sDataContent;
	/**
	 * 文件存储的路径
	 */
	private String _sPathAndFile;
	
	/**
	 * 拿到返回的数据
	 * @return
	 */
	public String getDataContent(){
		return _sDataContent;
	}
	/**
	 * 获取数据的名字
	 * @return
	 */
	public String getDataName(){
		return _sDataName;
	}
	/**
	 * 返回用于存储文件的地址
	 * @return
	 */
	public String getPathAndFile(){
		return _sPathAndFile;
	}
	/**
	 * 返回当前进度
	 * @return
	 */
	public float getProgress(){
		return _nProgress;
	}
	/**
	 * 获取回应类型，取值见本类常量
	 * @return
	 */
	public String  getType(){
		return _sType;
	}
	/**
	 * 获取请求者的id
	 * @return
	 */
	public int getUserId(){
		return _nUserId;
	}
	/**
	 * 这个回应是否有效
	 * @return
	 */
	public boolean isUseful(){
		// Only the name and type are checked; user id and progress are primitives and always hold
		// some value, so a reply with neither content nor path still counts as valid.
		boolean re = true;
		if(_sDataName == null || _sType == null){
			re = false;
		}
		return re;
	}
	/**
	 * 设置返回数据
	 * @param datacontent
	 */
	public void setDataContent(String datacontent){
		_sDataContent = datacontent;
	}
	/**
	 * 设置任务名
	 * @param dataname
	 */
	public void setDataName(String dataname){
		_sDataName = dataname;
	}
	/**
	 * 设置存储文件地址
	 * @param pathandfile
	 */
	public void setPathAndFile(String pathandfile){
		_sPathAndFile = pathandfile;
	}
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(float progress){
		_nProgress = progress;
	}
	/**
	 * 设置回应类型，取值见本类常量
	 * @param type
	 */
	public void setType(String type){
		_sType = type;
	}
	/**
	 * 设置请求的userid
	 * @param userid
	 */
	public void setUserId(int userid){
		_nUserId = userid;
	}
	/**
	 * 将回应对象转化为String类型的json格式，可以直接通过网络传输
	 * ，当前json中有如下域<br>
	 * type,dataname,userid,progress,datacontent,pathandfile
	 * @return
	 */
	public String toJsonString(){
		// Optional string fields are skipped when null, while userid and progress are always
		// written; for example a wait reply for user 1, name wolf, progress 40 produces only the
		// keys userid, dataname, type and progress.
		String re = null;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", _nUserId);
			if(_sDataName != null){
				json.put("dataname", _sDataName);
			}
			if(_sType != null){
				json.put("type", _sType);
			}
			json.put("progress", _nProgress);
			if(_sDataContent != null){
				json.put("datacontent", _sDataContent);
			}
			if(_sPathAndFile != null){
				json.put("pathandfile", _sPathAndFile);
			}
			re = json.toString();
		} catch (JSONException e) {
			// On a JSON error the exception is only printed and null is returned, so callers must
			// allow for a null string; for instance put rejects a progress that is NaN or
			// infinite.
			e.printStackTrace();
		}
		return re;
	}
}
