/*
 * Carries the detail text of a single ad as ten plain string fields, each read and written through
 * its own getter and setter with no checks, so any field may be null or empty. It is Serializable,
 * so an instance can be written into an object stream, including as the adDetail part of an
 * AdInfo.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

public class AdDetailInfo implements Serializable {

	/**
	 * Keeping this value fixed lets data serialized earlier load again; changing it, or changing a
	 * field's type, makes that data fail to deserialize.
	 */
	private static final long serialVersionUID = -2898465769130773133L;
	
	private String adId;
	private String appIntroduce;
	private String appVersion;
	private String awardDetail;
	private String content;
	/**
	 * Size and similar values stay as text here, so any parsing is left to whoever reads them.
	 */
	private String fileSize;
	private String officialAuth;
	private String officialContent;
	private String safetyAuth;
	private String detailPictureUrl;
	
	
	public String getDetailPictureUrl() {
		return detailPictureUrl;
	}
	public void setDetailPictureUrl(String detailPictureUrl) {
		this.detailPictureUrl = detailPictureUrl;
	}
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getAppIntroduce() {
		return appIntroduce;
	}
	public void setAppIntroduce(String appIntroduce) {
		this.appIntroduce = appIntroduce;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAwardDetail() {
		return awardDetail;
	}
	public void setAwardDetail(String awardDetail) {
		this.awardDetail = awardDetail;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getOfficialAuth() {
		return officialAuth;
	}
	public void setOfficialAuth(String officialAuth) {
		this.officialAuth = officialAuth;
	}
	public String getOfficialContent() {
		return officialContent;
	}
	public void setOfficialContent(String officialContent) {
		this.officialContent = officialContent;
	}
	public String getSafetyAuth() {
		return safetyAuth;
	}
	public void setSafetyAuth(String safetyAuth) {
		this.safetyAuth = safetyAuth;
	}
	
	
	
	
}
