package com.zennora.wifidemo.util;

/**
 * Handler消息码：HttpUtil.HttpPost的成功/失败码及界面自用的消息码，各不相同
 */
public class AbAppConfig {

    /** 请求成功 */
    public static final int REQUEST_SUCCESS = 0x1001;
    /** 请求服务器失败 */
    public static final int REQUEST_FAILED = 0x1002;
    /** 倒计时每秒一次 */
    public static final int DELAY = 0x1003;
    /** 身份验证请求成功 */
    public static final int VERIFICATION_SUCCESS = 0x1004;
    /** 身份验证请求失败 */
    public static final int VERIFICATION_FAILED = 0x1005;
    /** 更换绑定请求成功 */
    public static final int CHANEGE_SUCCESS = 0x1006;
    /** 更换绑定请求失败 */
    public static final int CHANEGE_FAILED = 0x1007;
    /** 刷新周边热点成功 */
    public static final int REQUEST_REFRESH_NET_SUCCESS = 0x1008;
    /** 刷新当前商家成功 */
    public static final int REQUEST_REFRESH_SHOP_SUCCESS = 0x1009;
    /** 列表项点击 */
    public static final int ITEM_CLICK = 0x100A;
}
