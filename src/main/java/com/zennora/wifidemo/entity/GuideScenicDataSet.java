/*
 * Plain holder for one scenic-spot row in a city guide list. It has an int id plus an icon URL,
 * name, distance and price, all stored as strings. Values are set through the constructor and can
 * be changed by setters with no validation.
 */
package com.zennora.wifidemo.entity;

/**
 * 城市导游 景区数据
 */
public class GuideScenicDataSet {

    /**景区ID**/
    private int senicId;

    /**景区图片url**/
    private String iconUrl;

    /**景区名字**/
    private String senicName;

    /**距离**/
    private String distance;

    /**金额**/
    private String salePrice;

    /**
     * Arguments are stored exactly as given. Distance and price stay strings, so any units or
     * number formatting come from the caller.
     */
    public GuideScenicDataSet(int senicId, String iconUrl, String senicName, String distance, String salePrice) {
        this.senicId = senicId;
        this.iconUrl = iconUrl;
        this.senicName = senicName;
        this.distance = distance;
        this.salePrice = salePrice;
    }

    public int getSenicId() {
        return senicId;
    }

    public void setSenicId(int senicId) {
        this.senicId = senicId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSenicName() {
        return senicName;
    }

    public void setSenicName(String senicName) {
        this.senicName = senicName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
