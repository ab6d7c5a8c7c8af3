/*
 * Groups one shop's part of a payment screen: the order id, shop name, list of item rows, a
 * purchase count, and a postage amount as a double.
 */
package com.zennora.wifidemo.entity;

import java.util.List;

/**
 * 支付界面 商品数据统计
 * */
public class PaymentGoodsDataSet {

    /**订单Id
     *   商品
     * */
    private String orderId;

    /**店铺名字**/
    private String shopName;

    /**商品item数据集合**/
    private List<PaymentGoodsItemDataSet> itemDataList;

    /**一共购买商品个数**/
    private int partBuyCount;

    /**一共支付运费**/
    private double partPostAge;

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here.
     * partBuyCount and partPostAge are stored as passed and are not computed from the list.
     */
    public PaymentGoodsDataSet(String orderId,String shopName, List<PaymentGoodsItemDataSet> itemDataList, int partBuyCount, double partPostAge) {
        this.orderId = orderId;
        this.shopName = shopName;
        this.itemDataList = itemDataList;
        this.partBuyCount = partBuyCount;
        this.partPostAge = partPostAge;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Returns the same list instance, so callers can change the held items directly. It is null if
     * null was passed in.
     */
    public List<PaymentGoodsItemDataSet> getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(List<PaymentGoodsItemDataSet> itemDataList) {
        this.itemDataList = itemDataList;
    }

    public int getPartBuyCount() {
        return partBuyCount;
    }

    public void setPartBuyCount(int partBuyCount) {
        this.partBuyCount = partBuyCount;
    }

    public double getPartPostAge() {
        return partPostAge;
    }

    public void setPartPostAge(double partPostAge) {
        this.partPostAge = partPostAge;
    }
}
