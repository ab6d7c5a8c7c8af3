/*
 * Serializable bean for one delivery address: id, recipient, phone and address text, all strings
 * set through setters after the implicit no-argument constructor. OrderInfo keeps the same
 * recipient, phone and address as its own fields rather than holding an OrderAddress, so the two
 * types store these values separately.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 收货地址，作为"orderAddressInfo"在页面间传递
 */
public class OrderAddress implements Serializable {

	private static final long serialVersionUID = -4475361236170845927L;

	private String addressId; //地址Id
	private String cname;     //收货人
	private String tel;       //收货人电话
	private String address;   //收货地址

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
