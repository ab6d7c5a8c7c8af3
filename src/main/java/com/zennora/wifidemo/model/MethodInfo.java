/*
 * Describes one way of earning from an ad, tying an adId to click, action, sign-in and download
 * values held as plain strings behind getters and setters. AdInfo keeps a list of these in its
 * methodList field. Fields are stored exactly as given, so unset ones stay null.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

public class MethodInfo implements Serializable {

	/**
	 * Keeping this value fixed lets previously serialized lists of these entries load again;
	 * changing it breaks reading them.
	 */
	private static final long serialVersionUID = -6529863315909154409L;
	private String clickTimes;
	private String methodId;
	private String clickType;
	private String adId;
	private String publishType;
	private String userAction;
	/**
	 * Sign-in and profit amounts are text; a caller computing with signDay or userProfit must
	 * parse them and handle null or non-numeric values.
	 */
	private String signProfit;
	private String signDay;
	private String userProfit;
	private String keepTime;
	private String downloadProfit;
	
	
	
	
	public String getClickTimes() {
		return clickTimes;
	}
	public void setClickTimes(String clickTimes) {
		this.clickTimes = clickTimes;
	}
	public String getMethodId() {
		return methodId;
	}
	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}
	public String getClickType() {
		return clickType;
	}
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getPublishType() {
		return publishType;
	}
	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}
	public String getUserAction() {
		return userAction;
	}
	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}
	public String getSignProfit() {
		return signProfit;
	}
	public void setSignProfit(String signProfit) {
		this.signProfit = signProfit;
	}
	public String getSignDay() {
		return signDay;
	}
	public void setSignDay(String signDay) {
		this.signDay = signDay;
	}
	public String getUserProfit() {
		return userProfit;
	}
	public void setUserProfit(String userProfit) {
		this.userProfit = userProfit;
	}
	public String getKeepTime() {
		return keepTime;
	}
	public void setKeepTime(String keepTime) {
		this.keepTime = keepTime;
	}
	public String getDownloadProfit() {
		return downloadProfit;
	}
	public void setDownloadProfit(String downloadProfit) {
		this.downloadProfit = downloadProfit;
	}
	
	
}
