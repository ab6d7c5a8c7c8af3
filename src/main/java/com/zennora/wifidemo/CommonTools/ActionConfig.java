/*
 * Message.what codes that network actions send to handlers: success, business failure, transport
 * error.
 */
package com.zennora.wifidemo.CommonTools;

/**
 * 请求码
 *
 */
class ActionConfig {
	public static final int CALL_SUCCESS = 10;
	public static final int CALL_FAIL = 11;
	public static final int CALL_ERROR = 12;
	
}
