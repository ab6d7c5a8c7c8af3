/*
 * Envelope for every server reply, filled by fastjson through the no-argument constructor and the
 * setters. time is a long and dl is an int, so their sum is computed as a long. This class only
 * carries data and does not decrypt it.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 服务器返回的数据结构，由fastjson解析
 * state为0表示成功，此时data为AES加密串，解密种子为time与dl之和
 */
public class ResultBean implements Serializable {

	private static final long serialVersionUID = 4172093184556327715L;

	private int state; //返回状态，0成功
	private long time; //服务器时间戳
	private int dl;    //加密前data的长度
	private String data; //AES加密后的数据

	public ResultBean() {
	}

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getDl() {
		return dl;
	}
	public void setDl(int dl) {
		this.dl = dl;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
