/*
 * Describes a scenic spot with string fields for its id, names, address, position, price and
 * media, plus an int type, and can copy itself. deepClone serializes the instance into a byte
 * array and reads it back, so the copy shares no objects with the original. Because every field is
 * a String or an int, that copy is complete. toString renders all fields for logging.
 */
package com.zennora.wifidemo.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings("unused")
public class Senic implements Serializable {

	private static final long serialVersionUID = 8337037688321025180L;
	// 景点ID
	private String senicId;
	// 景点名称
	private String senicName;
	// 景点logo
	private String senicLogo;
	// 景点详细地址
	private String detailedAddress;
	// 景点概况
	private String summary;
	// 纬度
	private String lat;
	// 经度
	private String lon;
	// 景点平均价格
	private String price;
	// 景点简称
	private String shortName;
	// 景点介绍语音
	private String voiceUrl;
	// 景点类型
	private int type;
	// 景点距离近远
	private String distanceNear;
	// 景点类型说明语
	private String senicTypeText;

	public Senic() {

	}

	/**
	 * Arguments come in a different order from the field declarations, and long runs of String
	 * parameters mean a swapped pair still compiles; voiceUrl has no parameter and stays null
	 * until setVoiceUrl.
	 */
	public Senic(String detailedAddress, String lat, String lon, String price,
			String senicId, String senicLogo, String senicName,
			String shortName, int type, String summary, String distanceNear,
			String senicTypeText) {
		super();
		this.detailedAddress = detailedAddress;
		this.lat = lat;
		this.lon = lon;
		this.price = price;
		this.senicId = senicId;
		this.senicLogo = senicLogo;
		this.senicName = senicName;
		this.shortName = shortName;
		this.type = type;
		this.summary = summary;
		this.distanceNear = distanceNear;
		this.senicTypeText = senicTypeText;
	}

	/**
	 * Returns the constant that object streams compare when an instance is read back, including in
	 * deepClone.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getDetailedAddress() {
		return detailedAddress;
	}

	public void setDetailedAddress(String detailedAddress) {
		this.detailedAddress = detailedAddress;
	}

	/**
	 * Latitude and longitude are returned as stored text; callers must parse them and handle null
	 * before computing with them.
	 */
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSenicId() {
		return senicId;
	}

	public void setSenicId(String senicId) {
		this.senicId = senicId;
	}

	public String getSenicLogo() {
		return senicLogo;
	}

	public void setSenicLogo(String senicLogo) {
		this.senicLogo = senicLogo;
	}

	public String getSenicName() {
		return senicName;
	}

	public void setSenicName(String senicName) {
		this.senicName = senicName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDistanceNear() {
		return distanceNear;
	}

	public void setDistanceNear(String distanceNear) {
		this.distanceNear = distanceNear;
	}

	public String getSenicTypeText() {
		return senicTypeText;
	}

	public void setSenicTypeText(String senicTypeText) {
		this.senicTypeText = senicTypeText;
	}

	/**
	 * Returns Object, so callers cast the result to Senic; if writing or reading fails, the stack
	 * trace is printed and null is returned, so callers must check for null.
	 */
	public Object deepClone() {

		try {
			// 将对象写到流里
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			// Writing the object also writes every field it reaches, so a field of a
			// non-Serializable type would throw here and make the method return null.
			oo.writeObject(this);
			// 从流里读出来
			ByteArrayInputStream ii = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(ii);
			// Reading back creates new String objects too, so the copy equals the original field
			// by field but shares no references.
			return (oi.readObject());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public String toString() {
		// The int type prints without quotes, while null strings print as 'null' inside quotes.
		return "Senic{detailedAddress='" + detailedAddress + "', lat='" + lat
				+ "', lon='" + lon + "', price='" + price + "', senicId='" + senicId
				+ "', senicLogo='" + senicLogo + "', senicName='" + senicName
				+ "', shortName='" + shortName + "', voiceUrl='" + voiceUrl
				+ "', type=" + type + ", summary='" + summary
				+ "', distanceNear='" + distanceNear + "', senicTypeText='"
				+ senicTypeText + "'}";
	}
}
