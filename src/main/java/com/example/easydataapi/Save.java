/*
 * Holds one pending save, which is either a string or an input stream, with its destination path,
 * a type tag set by the constructor, and a callback. SaveToLocal reads these fields and calls
 * saved on success. That marks the save done and passes the path to the User, whose default only
 * logs. stop sets a volatile flag that a writer on another thread checks between chunks to abort.
 */
package com.example.easydataapi;

import android.util.Log;

import java.io.InputStream;

public class Save {
	public static final String SAVETYPE_STRING = "string";
	public static final String SAVETYPE_STREAM = "stream";
	private String _PathTo;
	private String _Data;
	private InputStream _Stream;
	private String _Type;
	private User _User;
	
	private boolean _Saved = false;
	private volatile boolean _NeedToStop = false;
	
	public Save(String data,String pathTo){
		_Data = data;
		_PathTo = pathTo;
		_User = new User() {
			
			@Override
			public void callback(String params) {
				Log.i("mysave", params+" have save successful");
			}
		};
		_Type = SAVETYPE_STRING;
	}
	
	public Save(InputStream stream,String pathTo){
		_Stream = stream;
		_PathTo = pathTo;
		_User = new User() {
			
			@Override
			public void callback(String params) {
				Log.i("mysave", params+" have save successful");
			}
		};
		_Type = SAVETYPE_STREAM;
	}
	public String getData() {
		return _Data;
	}

	public boolean getNeedToStop() {
		return _NeedToStop;
	}
	
	public String getPathTo() {
		return _PathTo;
	}
	public boolean getSaved() {
		return _Saved;
	}
	public InputStream getStream() {
		return _Stream;
	}
	public String getType() {
		return _Type;
	}
	/**
	 * Only the writers call this, and only after a complete write, so getSaved stays false after a
	 * stop or an error.
	 */
	public void saved() {
		_Saved = true;
		_User.callback(_PathTo);
	}
	public void setUser(User user) {
		_User = user;
	}
	
	public void stop() {
		_NeedToStop = true;
	}

	
}
