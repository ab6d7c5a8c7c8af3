/*
 * One product line on the payment screen: icon, name, unit price and quantity. Every field has a
 * setter, so the owner can change the price or quantity of an existing item in place instead of
 * building a new one. The price is a double, not text.
 */
package com.zennora.wifidemo.entity;

/**
 * 支付界面 单个商品数据
 * */
public class PaymentGoodsItemDataSet {

    /**商品图标地址**/
    private String goodsIconUrl;

    /**商品名称**/
    private String goodsName;

    /**商品单价**/
    private double salePrice;

    /**购买数量**/
    private int buyCount;

    public PaymentGoodsItemDataSet(String goodsIconUrl, String goodsName, double salePrice, int buyCount) {
        this.goodsIconUrl = goodsIconUrl;
        this.goodsName = goodsName;
        this.salePrice = salePrice;
        this.buyCount = buyCount;
    }

    public String getGoodsIconUrl() {
        return goodsIconUrl;
    }

    public void setGoodsIconUrl(String goodsIconUrl) {
        this.goodsIconUrl = goodsIconUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public int getBuyCount() {
        return buyCount;
    }

    /**
     * No check is made here, so a zero or negative count is stored as given.
     */
    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }
}
