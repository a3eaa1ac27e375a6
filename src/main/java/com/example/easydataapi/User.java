package com.example.easydataapi;

/**
 * Told by a Save when its job is done, with the destination path.
 */
public interface User {
	/**
	 * Gets the destination path as the Save was given it, e.g. root + "/a/b/text.txt".
	 */
	public void callback(String params);
}
