/*
 * Downloads a list of EasyData one after another through the manager's getByCallback. It acts as
 * the user of each item, so its success and fail callbacks move a shared pointer to the next item.
 * Success reports the item to this downloader's own user, failure is logged and skipped, and
 * cancel stops the chain and flags the current item.
 */
package com.example.easydataapi;

import com.example.easyenvironment.MEDLog;

import java.util.Vector;

/**
 * 本类以一组easydata为条件下载对应文件<br>
 * 
 * 本类中的easydata是依次逐个处理的
 */
public class EasyLinearDownloader implements EasyDataUser {


	/**
	 * 用户，每成功下载一个时接收oneDowned
	 */
	private EasyLinearDownloaderUser _User;
	/**
	 * 将要下载的文件列表
	 */
	private Vector<EasyData> _DatasVector;
	/**
	 * 最小超时时间
	 */
	private int _nMinTimeout = 3000;
	/**
	 * 最大超时时间
	 */
	private int _nMaxTimeout = 10000;
	/**
	 * 取消标志，true则不再调用oneDowned，即使后台仍在完成下载
	 */
	private boolean _Canceled = false;
	
	/**
	 * 下载指针，用于获取下载到_DatasVector的位置
	 */
	private int _nDownPointer=0;
	private EasyDataGetManager _EasyDataManager;

	
	public EasyLinearDownloader(Vector<EasyData> datas,EasyLinearDownloaderUser user) throws EasyDataIsNotUsefulException {
		_User = user;
		_DatasVector = datas;
		// Each item gets this downloader as its user before its validity check, so when an item is
		// invalid the exception leaves the earlier ones already reassigned.
		for (int i = 0; i < datas.size(); i++) {
			EasyData eachone = datas.get(i);
			eachone.setUser(this);
			if(!eachone.isUseful()){
				throw new EasyDataIsNotUsefulException();
			}
		}
		_EasyDataManager = EasyDataGetManager.getInstance();
	}
	
	

	/**
	 * 可以通过本方法设置可接受的最小超时时间和最大超时时间
	 * 
	 * @param datas
	 * @param user
	 * @param mintime
	 * @param maxtime
	 * @throws EasyDataIsNotUsefulException
	 *             下载目标文件无效
	 */
	public EasyLinearDownloader(Vector<EasyData> datas,
			EasyLinearDownloaderUser user, int mintime, int maxtime) throws EasyDataIsNotUsefulException {
		_User = user;
		_DatasVector = datas;
		for (int i = 0; i < datas.size(); i++) {
			EasyData eachone = datas.get(i);
			eachone.setUser(this);
			if(!eachone.isUseful()){
				throw new EasyDataIsNotUsefulException();
			}
		}
		_EasyDataManager = EasyDataGetManager.getInstance();
		_nMinTimeout = mintime;
		_nMaxTimeout = maxtime;
	}

	/**
	 * 停止这个流程，并取消当前正在下载的任务
	 */
	public void cancel() {
		_Canceled = true;
		// Only the item at the pointer is cancelled; once the pointer is past the end, nothing is
		// flagged.
		if (_nDownPointer <= _DatasVector.size()-1) {
			_DatasVector.get(_nDownPointer).cancel();
		}
	}

	@Override
	public void failcallback(String reason) {
		//日志
		MEDLog.e(this, "get data failed,info:" + reason);
		// 跳过失败的一个，继续下载下一个
		if (!_Canceled) {
			downNext();
		}
	}

	/**
	 * 下载指针后移，还有数据时开始下载下一个
	 */
	private void downNext() {
		_nDownPointer++;
		if (_nDownPointer<=_DatasVector.size()-1) {
			_EasyDataManager.getByCallback(_DatasVector.get(_nDownPointer));
		}
	}

	/**
	 * 开始下载，线性的加到EasyDataGetManager中
	 */
	public void start(){
		// With an empty list this only logs, and the user is never called.
		if (_nDownPointer<=_DatasVector.size()-1) {
			_EasyDataManager.getByCallback(_DatasVector.get(_nDownPointer));
		} else {
			MEDLog.e(this, "downpointer is outindex datasvector");
		}
		
		
	}

	@Override
	public void successcallback(EasyData data) {

		// After cancel, neither the next item nor the user is reached, even though this download
		// finished.
		if (_Canceled) {
			// 日志
			MEDLog.i(this, "have canceled");
			return;
		} else {
			// 记录下载成功
			MEDLog.i(this, "get one data success,data info:" + data.getInfo());
		}

		// The next download starts before the user is told about this one.
		downNext();
		// 通知用户下载完毕
		_User.oneDowned(data);
	}
}
