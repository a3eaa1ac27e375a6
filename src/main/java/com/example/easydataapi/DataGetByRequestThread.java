/*
 * Fetches one EasyData on its own thread. It adds the data to the EasyDatas store in the
 * constructor, before run starts, and calls no user back.
 */
package com.example.easydataapi;

/**
 * 为create请求获取数据，任务在创建时即放入仓库，供progress和cancel请求查找
 */
class DataGetByRequestThread extends Thread {
	private EasyData _Data;

	public DataGetByRequestThread(EasyData data, EasyDatas datas) {
		_Data = data;
		datas.add(data);
	}

	@Override
	public void run() {
		new EasyDataGet().doGet(_Data);
	}
}
