/*
 * Callback pair for a fetch: success receives the filled EasyData, and failure receives only a
 * reason string.
 */
package com.example.easydataapi;

/**
 * 数据的使用者，获取完成后由EasyDataGetManager回调
 */
public interface EasyDataUser {
	public void successcallback(EasyData data);

	public void failcallback(String reason);
}
