/*
 * Serializable bean that holds only the tracking number as a string, set through its setter after
 * construction.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 物流单信息，对应物流查询结果中的ems_info，由fastjson解析
 */
public class EmSinfo implements Serializable {

	private static final long serialVersionUID = -2408154373613907581L;

	private String num; //物流单号

	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
