/*
 * Single callback that receives each EasyData as its download finishes.
 */
package com.example.easydataapi;

/**
 * EasyLinearDownloader的用户，每下载完成一个数据时被调用
 */
public interface EasyLinearDownloaderUser {
	public void oneDowned(EasyData data);
}
