/*
 * Holds the latest version number and the download address of the app package.
 */
package com.evsadex.weizhuan.entity;

/**
 * 版本检查(HP004)的响应
 */
public class VersionInfo {
	private int number;
	private String appUrl;

	public int getNumber() {
		return number;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
