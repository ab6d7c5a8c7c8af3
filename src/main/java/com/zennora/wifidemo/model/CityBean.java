/*
 * Holds one region's id and name as strings, with a no-argument constructor and setters for
 * filling it after creation. Because it is Serializable, it can be passed by Java serialization.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/*********************************
 * 省市区处理类
 */
public class CityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public CityBean(){}

	private String cityId;//地区id
	private String cityName;//地区名称
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
