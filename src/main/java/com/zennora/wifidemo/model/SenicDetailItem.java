/*
 * Serializable bean for one spot inside a scenic area, holding its name, type text, logo, audio
 * link, price, html introduction and coordinates. Every field is a string: latitude and longitude
 * must be parsed before any use on a map or in distance math, and the price is display text.
 * Values are set through setters after the implicit no-argument constructor.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 景区内的一个景点项（由景点列表的JSON解析而来）
 */
public class SenicDetailItem implements Serializable {

	private static final long serialVersionUID = 1L;
	// 景点名称
	private String itemName;
	// 景点类型说明
	private String itemTypeText;
	// 景点logo
	private String itemLogo;
	// 景点语音
	private String voiceUrl;
	// 价格
	private String price;
	// 景点介绍(html)
	private String senicItemContentText;
	// 纬度
	private String lat;
	// 经度
	private String lon;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemTypeText() {
		return itemTypeText;
	}

	public void setItemTypeText(String itemTypeText) {
		this.itemTypeText = itemTypeText;
	}

	public String getItemLogo() {
		return itemLogo;
	}

	public void setItemLogo(String itemLogo) {
		this.itemLogo = itemLogo;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Returns html markup, not plain text, so it must go to a view that renders html or be
	 * converted before it is shown.
	 */
	public String getSenicItemContentText() {
		return senicItemContentText;
	}

	public void setSenicItemContentText(String senicItemContentText) {
		this.senicItemContentText = senicItemContentText;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
