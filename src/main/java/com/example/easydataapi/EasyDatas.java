/*
 * Keeps tasks in a Vector and looks them up by user id and data name. find and tryGet inspect a
 * task in place, and get hands out a finished task and removes it. Lookups stop at the first
 * match, so with duplicate keys find and tryGet always see the earliest entry.
 */
package com.example.easydataapi;

import android.util.Log;

import java.util.Vector;

/**
 * 任务仓库<br>
 * 管理着用户的task
 */
class EasyDatas {

	private Vector<EasyData> _Datas;

	EasyDatas() {
		_Datas = new Vector<EasyData>();
	}

	public void add(EasyData data) {
		_Datas.add(data);
	}

	/**
	 * 获取已完成的EasyData类，获取之后会将该对象从仓库中删除<br>
	 * 输入userid和dataname输出Data类
	 * 
	 * @param userid
	 * @param dataname
	 * @return
	 */
	public EasyData get(int userid, String dataname) {
		EasyData re = null;
		boolean have = false;
		for (int i = 0; i < _Datas.size(); i++) {
			if (userid == _Datas.get(i).getuserId()
					&& dataname.equals(_Datas.get(i).getName())) {
				// An unfinished match is skipped, so the loop goes on to a later entry with the
				// same key that may be done.
				if (_Datas.get(i).hasget()) {
					re = _Datas.get(i);
					have = true;
					_Datas.remove(i);
					break;
				}
			}
		}
		if (!have) {
			Log.e("EasyDatas", "get data failed." + "userId=" + userid
					+ "dataname=" + dataname);
		}
		return re;
	}

	/**
	 * 查找任务，无论是否已完成，不从仓库中删除；没有时返回null
	 * 
	 * @param userid
	 * @param dataname
	 * @return
	 */
	public EasyData find(int userid, String dataname) {
		for (int i = 0; i < _Datas.size(); i++) {
			if (userid == _Datas.get(i).getuserId()
					&& dataname.equals(_Datas.get(i).getName())) {
				return _Datas.get(i);
			}
		}
		return null;
	}

	/**
	 * 当前的进度，取不到时提示error并返回-1；获取完成后才返回100
	 * 
	 * @param userid
	 * @param dataname
	 * @return
	 */
	public float tryGet(int userid, String dataname) {
		float re = -1;
		EasyData data = find(userid, dataname);
		if (data!=null) {
			// Capping at 99 keeps a download whose progress has reached 100 from being reported as
			// complete before its done flag is set.
			re = data.hasget() ? 100 : Math.min(data.getDownScale(), 99);
		}else{
			Log.e("EasyDatas tryGet", "no such task:id+"+userid+",dataname="+dataname);
		}
		return re;
	}

}
