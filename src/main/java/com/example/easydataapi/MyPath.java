package com.example.easydataapi;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * A node in a snapshot of a directory tree. The static fields hold the state of one build, so
 * builds must not overlap.
 */
class MyPath {

	private String _sMyPath;
	private Vector<MyPath> _Children = new Vector<MyPath>();

	private MyPath() {
	}

	private static int recursionnum = 0;
	private static File currentFile;
	private static String _sPathTo;
	private static String _sPathFrom;
	private static HashMap<String, InputStream> streams;

	/**
	 * Recursive step. A missing path returns null, and that null is still added as a child.
	 * listFiles gives null for a regular file, so a file records its stream and returns as a leaf.
	 */
	private static MyPath Instance(String Path) {
		currentFile = new File(Path);
		if (!currentFile.exists()) {
			return null;
		}
		File childFiles[] = currentFile.listFiles();
		MyPath p = new MyPath();
		p._sMyPath = Path;
		if (childFiles == null) {
			try {
				streams.put(p.toPath(Path), new FileInputStream(currentFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} // 记录最后一个文件的路径 以及文件流
			return p;
		}
		if(childFiles.length > 0){
			recursionnum++;

		}
		if(recursionnum > 100){
			Log.e("recursionnum", ""+recursionnum);
		}
		for (int index = 0; index < childFiles.length; index++) {
			p._Children.add(MyPath.Instance(childFiles[index].getPath()));
		}
		return p;
	}
	
	/**
	 * Entry point. It returns null if the path is missing or if a build is already running, which
	 * shows as streams being non-null. It also resets the recursion counter. Each file's destination
	 * path and open stream are put into destinationStreams.
	 */
	public static MyPath getInstance(String Path,String to,HashMap<String, InputStream> destinationStreams){
		currentFile = new File(Path);
		if (!currentFile.exists() || streams != null) {
			return null;
		}
		streams = new HashMap<String, InputStream>();
		recursionnum = 0 ;
		File childFiles[] = currentFile.listFiles();
		MyPath p = new MyPath();
		p._sMyPath = Path;
		_sPathFrom = Path;
		_sPathTo = to;
		if (childFiles == null) {
			streams = null;
			return p;
		}
		if(childFiles.length > 0){
			recursionnum++;

		}else{
			try {
				streams.put(p.toPath(Path), new FileInputStream(currentFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} // 记录最后一个文件的路径 以及文件流
		}
		if(recursionnum > 100){
			Log.e("recursionnum", ""+recursionnum);
		}
		for (int index = 0; index < childFiles.length; index++) {
			p._Children.add(MyPath.Instance(childFiles[index].getPath()));
		}
		destinationStreams.putAll(streams);
		streams = null;
		return p;
	}

	/**
	 * Swaps the source prefix for the destination. For example, with from "/a" and to "/b",
	 * "/a/x/y" becomes "/b/x/y".
	 */
	private String toPath(String p) {
		return _sPathTo + p.substring(_sPathFrom.length());
	}

	/**
	 * Returns null rather than an empty vector for a leaf.
	 */
	public Vector<MyPath> getChildren() {
		return (_Children.size() > 0 ? _Children : null);
	}

	public String getMyPath() {
		return _sMyPath;
	}

	public boolean isFile() {
		return (_Children.size() == 0 ? true : false);
	}
}
