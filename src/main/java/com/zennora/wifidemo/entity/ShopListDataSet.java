/*
 * Holds one shop-list item: an int id plus image address, name and type as strings.
 */
package com.zennora.wifidemo.entity;

/**
 *商店列表item 数据
 */
public class ShopListDataSet {

    /**商品id**/
    private int id;

    /**商品图片地址**/
    private String supplyImg;

    /**商品名字**/
    private String supplyName;

    /**商品类型**/
    private String supplyType;

    /**
     * Stored without checks. supplyType is a free string rather than an enum, so any value is
     * accepted.
     */
    public ShopListDataSet(int id, String supplyImg, String supplyName, String supplyType) {
        this.id = id;
        this.supplyImg = supplyImg;
        this.supplyName = supplyName;
        this.supplyType = supplyType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSupplyImg() {
        return supplyImg;
    }

    public void setSupplyImg(String supplyImg) {
        this.supplyImg = supplyImg;
    }

    public String getSupplyName() {
        return supplyName;
    }

    public void setSupplyName(String supplyName) {
        this.supplyName = supplyName;
    }


    /**
     * Returns the type string as stored, or null if none was given.
     */
    public String getSupplyType() {
        return supplyType;
    }

    public void setSupplyType(String supplyType) {
        this.supplyType = supplyType;
    }
}
