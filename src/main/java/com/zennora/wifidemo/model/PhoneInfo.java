package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 查看广告详情时上报的手机信息，由fastjson序列化为请求的"click"部分
 */
public class PhoneInfo implements Serializable {

	private static final long serialVersionUID = -3127650938423610821L;

	private String adId;      //广告id
	private String userId;    //用户id
	private String ip;        //本机ip
	private String brand;     //手机品牌
	private String os;        //操作系统
	private String osVersion; //系统版本
	private String screen;    //屏幕分辨率，宽*高

	public PhoneInfo() {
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
