/*
 * Fetches one EasyData on its own thread with EasyDataGet. It then calls the data's user: success
 * with the data, or failure with a reason that includes the data's info.
 */
package com.example.easydataapi;

/**
 * 在新线程中获取数据，完成后通知数据的使用者
 */
class DataGetByCallbackThread extends Thread {
	private EasyData _Data;

	public DataGetByCallbackThread(EasyData data) {
		_Data = data;
	}

	@Override
	public void run() {
		new EasyDataGet().doGet(_Data);
		if (_Data.hasget()) {
			_Data.getUser().successcallback(_Data);
		} else {
			_Data.getUser().failcallback("get data failed,info:" + _Data.getInfo());
		}
	}
}
