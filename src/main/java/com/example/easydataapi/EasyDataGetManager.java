/*
 * Single shared entry point for fetches. getByCallback starts a DataGetByCallbackThread for a data
 * that has a user, and getInThisThread fetches synchronously. getByRequest answers create,
 * progress and cancel requests against one shared task store. Create requests start a
 * DataGetByRequestThread that is given the data and that store. Progress and cancel requests look
 * tasks up there by user id and data name, so that pair identifies a task. requestByJson wraps
 * getByRequest for JSON text in and out.
 */
package com.example.easydataapi;

import android.util.Log;

/**
 * 数据接口外的与网络访问者的交流接口，是一个单例 若想依次处理一组数据可以使用EasyLinearDownloader<br>
 * 
 * 本类可以通过`getByCallback`接受外界的数据，和`getByRequest`对外界的请求进行任务创建
 */
public class EasyDataGetManager {
	/**
	 * 超时时间
	 */
	public static final int TIMEOUT = 10000;

	/**
	 * 返回当前的唯一数据接收处理中心
	 */
	public static EasyDataGetManager getInstance() {
		return _EasyDataManager;
	}

	/**
	 * 管理器实例
	 */
	private static final EasyDataGetManager _EasyDataManager = new EasyDataGetManager();

	/**
	 * 任务仓库包含了还未被取走的任务，create请求的任务放入其中，在progress请求中取出
	 */
	private EasyDatas _Datas;

	/**
	 * 以单例模式使用
	 */
	private EasyDataGetManager() {
		_Datas = new EasyDatas();
	}

	/**
	 * 给一个带有使用者的数据，自动新建线程给EasyDataGet执行get操作
	 * 
	 * @param data
	 */
	public void getByCallback(EasyData data) {
		// Both checks only log and return, so the caller gets no signal that nothing was started.
		if (data.getUser() == null) {
			Log.e("getByCallback","pass data without user,please provide the uer!!");
			return;
		}
		if (!data.isUseful()) {
			Log.e("getByCallback","the data is not useful,info:" + data.getInfo());
			return;
		}
		DataGetByCallbackThread re = new DataGetByCallbackThread(data);
		re.start();
	}

	/**
	 * 处理一个请求：create请求将创造一个EasyData任务
	 * ，之后用这个dataname和userid发送progress请求取得进度或数据，若无此任务将返回notask回应<br>
	 * 无效的请求返回null
	 * 
	 * @param request
	 */
	public AnswerToUser getByRequest(DataRequest request) {
		AnswerToUser re;
		if (request.isUseful()) {
			re = new AnswerToUser();
			String requesttype = request.getType();

			if (requesttype.equals(DataRequest.REQUESTTYPE_CREATETASK)) {
				EasyData data = request.toEasyData();
				if (data.isUseful()) {
					DataGetByRequestThread get = new DataGetByRequestThread(
							data, _Datas);
					get.start();
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_CREATESUCCESS);
					re.setUserId(request.getUserId());
					re.setDataName(request.getDataName());
				} else {
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_CREATEFAIL);
					re.setUserId(request.getUserId());
					re.setDataName(request.getDataName());
					Log.e("getByRequest","the create request is not useful,info:"+ data.getInfo());
				}
			} else if (requesttype
					.equals(DataRequest.REQUESTTYPE_PROGRESS)) {
				// tryGet returns -1 for an unknown task, 100 only once the task is done, and at
				// most 99 before that, which chooses the branch below.
				float progress = _Datas.tryGet(request.getUserId(),
						request.getDataName());
				

				if (progress == -1) {
					//无此任务
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_NOTASK);
					re.setUserId(request.getUserId());
					re.setDataName(request.getDataName());
				}else if(progress == 100){
					//任务完成，读取数据
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_COMPLETE);
					re.setUserId(request.getUserId());
					re.setDataName(request.getDataName());
					
					// get removes the finished task from the store, so a second progress request
					// for the same user id and name gets notask.
					EasyData data = _Datas.get(request.getUserId(),
							request.getDataName());
					if(!data.getType().equals(EasyData.GETTYPE_NETANDSAVE)){
						re.setDataContent(data.getData());
					}else{
						re.setPathAndFile(data.getPathAndFile());
					}
					
				}
				else {
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_WAIT);
					re.setProgress(progress);
					re.setUserId(request.getUserId());
					re.setDataName(request.getDataName());
				}
				
			} else {
				// Any request type other than create or progress lands here; cancelling only sets
				// the task's flag and leaves it in the store, so later progress requests still
				// find it.
				EasyData cancelthis = _Datas.find(request.getUserId(),
						request.getDataName());
				if (cancelthis == null) {
					//无此任务
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_NOTASK);
				} else {
					cancelthis.cancel();
					re.setType(AnswerToUser.ANSWERTOUSERTYPE_CANCELED);
				}
				re.setUserId(request.getUserId());
				re.setDataName(request.getDataName());
			}

		} else {
			Log.e("getByRequest","request is not useful");
			re = null;
		}
		return re;
	}

	/**
	 * 请在线程中`使用EasyDataGet类进行get数据`时调用本方法，获取的数据将直接填到该EasyData中<br>
	 * 
	 * 本方法不操作线程
	 * @param easydata
	 */
	public void getInThisThread(EasyData easydata){
		if(easydata.isUseful()){
			new EasyDataGet().doGet(easydata);
		}else{
			Log.e("getInThisThread", "the data is not useful,info:"+easydata.getInfo());
		}
	}

	/**
	 * 处理json格式的请求，并返回json格式的回应，无效的请求返回null
	 * 
	 * @param request
	 * @return
	 */
	public String requestByJson(String request) {
		AnswerToUser re;
		// Malformed JSON gives a request with no type or name, so the reply is null.
		DataRequest req = DataRequest.createByJsonString(request);
		re=getByRequest(req);

		return re == null ? null : re.toJsonString();
	}

}
