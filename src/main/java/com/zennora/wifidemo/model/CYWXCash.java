/*
 * Records one cash entry: an amount, a time string, and an int type and source.
 */
package com.zennora.wifidemo.model;

import com.zennora.wifidemo.CommonTools.CYWXTools;

import java.io.Serializable;

public class CYWXCash implements Serializable {
	private static final long serialVersionUID = 2125114848131231849L;
	private float cash;
	/**
	 * Stamps the time from CYWXTools.getFullTime, with type 1 and source 13; the long widens to
	 * float, exact only up to 16,777,216.
	 */
	public CYWXCash(long hourValue) {
		this.cash = hourValue;
		this.cashTime = CYWXTools.getFullTime();
		this.cashType = 1;
		this.cashSource = 13;
	}
	/**
	 * Leaves cash at 0, cashTime null and both ints at 0.
	 */
	public CYWXCash() {
	}
	public float getCash() {
		return cash;
	}
	public void setCash(float cash) {
		this.cash = cash;
	}
	private String cashTime;
	private int cashType; //入账类型，1入账，0提现
	private int cashSource;
	public String getCashTime() {
		return cashTime;
	}
	public void setCashTime(String cashTime) {
		this.cashTime = cashTime;
	}
	public int getCashSource() {
		return cashSource;
	}
	public void setCashSource(int cashSource) {
		this.cashSource = cashSource;
	}
	public int getCashType() {
		return cashType;
	}
	public void setCashType(int cashType) {
		this.cashType = cashType;
	}
	
}
