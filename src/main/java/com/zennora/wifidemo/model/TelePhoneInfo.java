package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 手机信息，每次请求时由fastjson序列化为"click"部分，由AppUtil.getPhoneInfo填充
 */
public class TelePhoneInfo implements Serializable {

	private static final long serialVersionUID = 7261930540913772803L;

	private String adId;      //广告id，没有时为空串
	private String userId;    //用户id
	private String ip;        //本机ip，wifi认证时作为clientIp
	private String brand;     //手机品牌
	private String os;        //操作系统，android
	private String osVersion; //系统版本
	private String screen;    //屏幕分辨率，宽*高

	public TelePhoneInfo() {
	}

	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public String getScreen() {
		return screen;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
}
