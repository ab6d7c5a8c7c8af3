/*
 * Serializable bean for one tracking step: a time and a status text, both kept as strings exactly
 * as received, so ordering by time needs parsing first.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 一条物流跟踪记录，对应物流查询结果track_data中data数组的一项，由fastjson解析
 */
public class LogisticsInfo implements Serializable {

	private static final long serialVersionUID = 6983310460287519342L;

	private String datetime; //时间
	private String info;     //物流状态描述

	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
