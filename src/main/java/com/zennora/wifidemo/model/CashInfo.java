/*
 * Bean for one income or expense record, with a no-argument constructor and a getter and setter
 * per field so fastjson can fill it. Every value is a string, even the amount and type: the type
 * means income only when it equals "1", and the amount needs parsing before any arithmetic.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 账户收支记录，由fastjson从账户明细列表解析
 */
public class CashInfo implements Serializable {

	private static final long serialVersionUID = 5306221781693384512L;

	private String cash;        //金额
	private String cashTime;    //时间
	private String cashType;    //类型，1收入，其他支出
	private String description; //说明

	public CashInfo() {
	}

	public String getCash() {
		return cash;
	}
	public void setCash(String cash) {
		this.cash = cash;
	}
	public String getCashTime() {
		return cashTime;
	}
	public void setCashTime(String cashTime) {
		this.cashTime = cashTime;
	}
	public String getCashType() {
		return cashType;
	}
	public void setCashType(String cashType) {
		this.cashType = cashType;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
