package com.evnefen.portal.model;

/**
 * 消息中心的一条消息
 */
public class News {
	private String newsTitle;
	private String newsInfor;
	private String newsTime;

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsInfor() {
		return newsInfor;
	}

	public void setNewsInfor(String newsInfor) {
		this.newsInfor = newsInfor;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}
}
