/*
 * Writes a Save to its path on disk. The constructor first makes the parent directory and an empty
 * file. startInThisThread or startInNewThread then chooses the writer by the Save's type, and the
 * writer reports success through Save.saved.
 */
package com.example.easydataapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class SaveToLocal {
	
	private Save _Save;
	
	/**
	 * Cuts str at its last '/' after index start by recursing from each slash it finds. For
	 * example, "/a/b/c.txt" with start 0 finds a slash at 2 and then at 4, sees no slash after 5,
	 * and returns "/a/b". A string no longer than start+1 comes back unchanged.
	 */
	public static String getpath(String str,int start){
		if(str.length()>start+1){
			int temp = str.indexOf('/', start+1);
			if(temp == -1){
				str = str.substring(0, start);
			}else{
				str = getpath(str, temp);
			}
		}
		return str;
	}
	
	public SaveToLocal(Save save) {
		_Save = save;
		File directory = new File(getpath(_Save.getPathTo(),0));
		if(!directory.exists()){
			directory.mkdirs();
		}
		try {
			(new File(_Save.getPathTo())).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When stopped, it closes both streams and returns without calling saved, which leaves a
	 * partial file. A failed read or write does not call saved either.
	 */
	private void saveStream(){
		java.io.OutputStream out;
		byte temp[] = new byte[1024];
		int i = 0;
		InputStream input = _Save.getStream();
		try {
			out = new FileOutputStream(_Save.getPathTo());
			while ((i = input.read(temp)) != -1) {
				if (_Save.getNeedToStop()) {
					out.close();
					input.close();
					return;
				}
				out.write(temp, 0, i);
			}
			out.close();
			input.close();
			_Save.saved();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void saveString(){
		try {
			FileWriter flw = new FileWriter(_Save.getPathTo());
			try {
				flw.write(_Save.getData());
			} finally {
				flw.close();
			}
			_Save.saved();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void startInNewThread(){
		new Thread(){
			@Override
			public void run() {
				startInThisThread();
			};
		}.start();
	}
	
	/**
	 * Compares the type with the two constants using equals, so a type that matches neither writes
	 * nothing.
	 */
	public void startInThisThread(){
		if(_Save.getType().equals(Save.SAVETYPE_STRING)){
			saveString();
		}
		if(_Save.getType().equals(Save.SAVETYPE_STREAM)){
			saveStream();
		}
	}
	
}
