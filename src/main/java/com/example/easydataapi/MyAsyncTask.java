/*
 * Runs an EasyDataTask through AsyncTask, with doInbackground on a worker thread. Its
 * onPostExecute runs on the UI thread unless the result asks to be cancelled, in which case it is
 * only logged.
 */
package com.example.easydataapi;

import android.os.AsyncTask;

import com.example.easyenvironment.MEDLog;

class MyAsyncTask extends AsyncTask<Integer, Integer, EasyData> {
	private EasyDataTask _Task;

	public MyAsyncTask(EasyDataTask task) {
		_Task = task;
	}

	@Override
	protected EasyData doInBackground(Integer... params) {
		return _Task.doInbackground();
	}

	@Override
	protected void onPostExecute(EasyData result) {
		if (result.isNeedCancel()) {
			MEDLog.i(this, "onPostExecute will return,data info:"
					+ result.getInfo());
		} else {
			_Task.onPostExecute(result);
		}
	}
}
