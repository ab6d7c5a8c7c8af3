/*
 * Holds one row of the full scenic-spot list: id, detailed address, icon URL, name, distance as a
 * string, and sale price as a double. Each field has a plain getter and setter.
 */
package com.zennora.wifidemo.entity;

/**
 * 全部景区界面数据
 */
public class ScenicListDataSet {
    /**景区ID**/
    private int scenicId;

    /**景区详细地址**/
    private String detailedAddress;

    /**景区图片url**/
    private String iconUrl;

    /**景区名字**/
    private String scenicName;

    /**景区距离**/
    private String distance;

    /**景区价格**/
    private double salePrice;

    /**
     * Unlike GuideScenicDataSet, the price here is a double, so callers must format it for
     * display. Distance stays a ready-made string.
     */
    public ScenicListDataSet(int scenicId, String detailedAddress, String iconUrl, String scenicName, String distance, double salePrice) {
        this.scenicId = scenicId;
        this.detailedAddress = detailedAddress;
        this.iconUrl = iconUrl;
        this.scenicName = scenicName;
        this.distance = distance;
        this.salePrice = salePrice;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returned as a binary double, so a value such as 0.1 may not print exactly. Round it when
     * showing a price.
     */
    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }
}
