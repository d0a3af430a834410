package com.evnefen.portal.model;

import unnamed.DownloadConstants;

/**
 * 一个应用的下载状态：0 未下载, 1 等待下载, 2 下载中, 3 已暂停, 4 下载失败, 5 下载完成
 */
public class DownloadInfo {
	private long id;
	private long size;
	private String downloadUrl;
	private String path;
	private int state;
	private int currentPosition;

	public static DownloadInfo clone(AppInfo appInfo) {
		DownloadInfo info = new DownloadInfo();
		info.id = appInfo.getId();
		info.size = appInfo.getSize();
		info.downloadUrl = appInfo.getDownloadUrl();
		info.path = DownloadConstants.downloadDir + appInfo.getName() + ".apk";
		return info;
	}

	public long getId() {
		return id;
	}

	public long getSize() {
		return size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
