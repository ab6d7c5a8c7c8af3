package com.zennora.wifidemo.model;

/*********************************
 * 服务器返回的用户信息
 */
public class UserInfo {
	public UserInfo(){}

	private String userId;//用户id
	private String mobile;//手机号
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
