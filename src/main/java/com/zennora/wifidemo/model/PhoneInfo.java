/*
 * Adds nothing to TelePhoneInfo except its own serialVersionUID.
 */
package com.zennora.wifidemo.model;

/**
 * 查看广告详情时上报的手机信息，与每次请求的TelePhoneInfo相同，由fastjson序列化为请求的"click"部分
 */
public class PhoneInfo extends TelePhoneInfo {

	private static final long serialVersionUID = -3127650938423610821L;
}
