/*
 * Runs one EasyData fetch. start stores the data and executes a MyAsyncTask built with this
 * object. doInbackground fills the stored data through the manager on the current thread.
 */
package com.example.easydataapi;

/**
 * 处理一次easydata，实现doinbackground和onpostexcute方法即可，只有start开始任务的方法，但没有取消任务的方法
 *
 */
public class EasyDataTask {
	protected EasyData _Data;

	public EasyData doInbackground() {
		EasyDataGetManager.getInstance().getInThisThread(_Data);
		return _Data;
	}
	
	public void onPostExecute(EasyData data){
		
	}
	
	
	public void start(EasyData data){
		_Data= data;
		new MyAsyncTask(this).execute(0);
	}
	

}
