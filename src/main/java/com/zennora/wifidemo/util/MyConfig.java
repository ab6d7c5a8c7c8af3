/*
 * String keys for appointment and service-outlet request parameters; each value is its constant's
 * name in lowercase, such as CITY being "city".
 */
package com.zennora.wifidemo.util;

public class MyConfig {

    //预约办理
    /**
     * 地市名
     */
    public static final String CITY = "city";
    /**
     * 营业厅id
     */
    public static final String OID = "oid";

    //服务网点
    /**
     * 省名称
     */
    public static final String PROVINCE = "province";
    /**
     * 城镇名
     */
    public static final String CID = "cid";
    /**
     * 经营等级
     */
    public static final String OFFICE = "office";

    /**
     * 行业
     */
    public static final String INDUSTRY = "industry";
}
