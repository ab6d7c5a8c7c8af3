/*
 * Same region id and name as CityBean plus a selected flag, for use in a list the user chooses
 * from; unlike CityBean it does not implement Serializable. The flag starts false, so a new item
 * stays unselected until setIsSelect(true) is called.
 */
package com.zennora.wifidemo.model;

/*********************************
 * 可选择的省市区，isSelect为当前选中
 */
public class CityBeanForSelect {
	public CityBeanForSelect(){}

	private String cityId;//地区id
	private String cityName;//地区名称
	private boolean isSelect;//是否选中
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
	public boolean isSelect() {
		return isSelect;
	}
	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
