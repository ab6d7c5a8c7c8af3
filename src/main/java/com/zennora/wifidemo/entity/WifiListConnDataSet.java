/*
 * Read-only item for the nearby hotspot list: network name, password, device name, provider and
 * distance, all stored as strings by the constructor. Distance is display text. The password
 * getter returns whatever was passed in, which is empty for an open hotspot, so callers must tell
 * that case apart from a real key.
 */
package com.zennora.wifidemo.entity;

/**
 * 附近热点列表item 数据
 */
public class WifiListConnDataSet {

    /**热点名称(SSID)**/
    private String ssid;

    /**热点密码，开放热点为空**/
    private String pwd;

    /**热点设备名称**/
    private String apName;

    /**提供方**/
    private String supplyName;

    /**距离**/
    private String distance;

    public WifiListConnDataSet(String ssid, String pwd, String apName, String supplyName, String distance) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.apName = apName;
        this.supplyName = supplyName;
        this.distance = distance;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getApName() {
        return apName;
    }

    public String getSupplyName() {
        return supplyName;
    }

    public String getDistance() {
        return distance;
    }
}
