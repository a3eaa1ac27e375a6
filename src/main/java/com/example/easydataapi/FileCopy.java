/*
 * Copies a directory tree from a source path to a destination path, or writes a fixed set of asset
 * files under the destination. For a tree copy, Instance makes the destination if the source
 * exists. start then has MyPath walk the source and fill _Streams with each file's destination
 * path and an open input stream. createFileHold mirrors the directories, and writeAll drains every
 * stream into its file. For assets, LeitingCopy sets only the destination, and the calls must run
 * as leitingcreatefile, leitinggetallstream, then writeAll.
 */
package com.example.easydataapi;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class FileCopy {
	
	private String _sPathFrom;
	private String _sPathTo;
	private MyPath _MyPathFrom;
	private HashMap<String, InputStream> _Streams;
	
	private FileCopy() {
	}
	
	public static FileCopy LeitingCopy(String pathTo){
		FileCopy _FileCopy = new FileCopy();
		_FileCopy._sPathTo = pathTo;
		return _FileCopy;
	}
	
	/**
	 * Static, so it is shared by every instance; only createFileHold assigns it.
	 */
	private static File directory;

	/**
	 * Returns null when pathFrom does not exist; otherwise it creates pathTo with any missing
	 * parents.
	 */
	public static FileCopy Instance(String pathFrom, String pathTo) {
		File fileFrom, fileTo;
		fileFrom = new File(pathFrom);
		fileTo = new File(pathTo);
		if (fileFrom.exists()) {
			if (!fileTo.exists()) {
				fileTo.mkdirs(); // fileTo不存在,建立fileTo
			}
			FileCopy _FileCopy = new FileCopy();
			_FileCopy._sPathFrom = pathFrom;
			_FileCopy._sPathTo = pathTo;
			return _FileCopy;
		}
		return null;
	}
	
	/**
	 * Recreates each directory node depth first under the target. Any node without children counts
	 * as a file, so empty directories are skipped here too.
	 */
	private void createFileHold(MyPath p){
		if(!p.isFile()){
			// Swaps the source prefix for the destination, e.g. from "/a", to "/b", node "/a/x/y"
			// gives "/b/x/y". A plain mkdir is enough because parents are made before their
			// children.
			directory = new File(_sPathTo + p.getMyPath().substring(_sPathFrom.length()));
			directory.mkdir();
			Vector<MyPath> _Children = p.getChildren();
			for(int index = 0; index < _Children.size(); index++){
				createFileHold(_Children.get(index));
			}
		}
	}

	private void getAllPathAndFile() {
		_Streams = new HashMap<String, InputStream>();
		_MyPathFrom = MyPath.getInstance(_sPathFrom, _sPathTo, _Streams);
	}

	/**
	 * Errors are printed and not rethrown. The caller's stream is closed here after a full copy.
	 */
	private void write(String to, InputStream input) {
		File file = new File(to);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		OutputStream out;
		byte temp[] = new byte[1024];
		int i = 0;
		try {
			out = new FileOutputStream(file);
			// Each read fills up to 1024 bytes, and only the i bytes returned are written; -1 ends
			// the copy.
			while ((i = input.read(temp)) != -1) {
				out.write(temp, 0, i);
			}
			out.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call uses mkdirs, which also builds any missing parents of _sPathTo. The
	 * later mkdir calls each need the directory made just before them, so this order must hold.
	 */
	public void leitingcreatefile(){
		File directory = new File(_sPathTo+"/leiting");
		directory.mkdirs();
		directory = new File(_sPathTo+"/leiting/static");
		directory.mkdir();
		directory = new File(_sPathTo+"/leiting/static/css");
		directory.mkdir();
		directory = new File(_sPathTo+"/leiting/static/images");
		directory.mkdir();
		directory = new File(_sPathTo+"/leiting/static/images/download");
		directory.mkdir();
		directory = new File(_sPathTo+"/leiting/static/js");
		directory.mkdir();
		Log.i("testcopy", _sPathTo+"/leiting");
	}
	
	/**
	 * If one open fails, the entries after it are skipped, while streams already opened stay in
	 * the map.
	 */
	public void leitinggetallstream(AssetManager _AssetManager){
		 
		_Streams = new HashMap<String, InputStream>();
		try {
			_Streams.put(_sPathTo+"/"+"leiting/static/css/item.css",_AssetManager.open("leiting/static/css/item.css"));
			_Streams.put(_sPathTo+"/"+"leiting/static/css/list.css",_AssetManager.open("leiting/static/css/list.css"));
			_Streams.put(_sPathTo+"/"+"leiting/static/images/a1.jpg",_AssetManager.open("leiting/static/images/a1.jpg"));
			_Streams.put(_sPathTo+"/"+"leiting/static/images/bannr.jpg",_AssetManager.open("leiting/static/images/bannr.jpg"));
			_Streams.put(_sPathTo+"/"+"leiting/static/images/go_top.png",_AssetManager.open("leiting/static/images/go_top.png"));
			_Streams.put(_sPathTo+"/"+"leiting/static/images/item_bg.png",_AssetManager.open("leiting/static/images/item_bg.png"));
			_Streams.put(_sPathTo+"/"+"leiting/static/images/like_tb.png",_AssetManager.open("leiting/static/images/like_tb.png"));
			_Streams.put(_sPathTo+"/"+"leiting/static/js/item.js",_AssetManager.open("leiting/static/js/item.js"));
			_Streams.put(_sPathTo+"/"+"leiting/static/js/list.js",_AssetManager.open("leiting/static/js/list.js"));
			_Streams.put(_sPathTo+"/"+"leiting/static/js/listlocal.js",_AssetManager.open("leiting/static/js/listlocal.js"));
			_Streams.put(_sPathTo+"/"+"leiting/static/jquery.min.js",_AssetManager.open("leiting/static/jquery.min.js"));
			_Streams.put(_sPathTo+"/"+"leiting/icon.png",_AssetManager.open("leiting/icon.png"));
			_Streams.put(_sPathTo+"/"+"leiting/item.html",_AssetManager.open("leiting/item.html"));
			_Streams.put(_sPathTo+"/"+"leiting/list.html",_AssetManager.open("leiting/list.html"));
			_Streams.put(_sPathTo+"/"+"leiting/listlocal.html",_AssetManager.open("leiting/listlocal.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Directories must exist before writeAll, because write only creates the file and not its
	 * parents.
	 */
	public void start(){
		getAllPathAndFile();
		createFileHold(_MyPathFrom);
		writeAll();
	}
	
	public void writeAll(){
		Iterator<String> ite = _Streams.keySet().iterator();
		while(ite.hasNext()){
			String path = ite.next();
			write(path,_Streams.get(path));
		}
		// Dropping the map means each fill is written once, and the map must be filled again
		// before another call.
		_Streams = null;
	}
}
