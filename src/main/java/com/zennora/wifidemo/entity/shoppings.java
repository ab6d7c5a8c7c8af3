/*
 * Groups one supplier's part of an order: the supplier id, an amount, and the list of goodsInfos
 * entries. The amount is stored as given and is never computed from, or checked against, the goods
 * list.
 */
package com.zennora.wifidemo.entity;

import java.util.List;

/**
 * 订单中购物信息类
 */
public class shoppings {

    private int supplyId;
    private double amount;
    private List<goodsInfos> goodsInfos;

    public shoppings(int supplyId, double amount, List<com.zennora.wifidemo.entity.goodsInfos> goodsInfos) {
        this.supplyId = supplyId;
        this.amount = amount;
        this.goodsInfos = goodsInfos;
    }

    public int getSupplyId() {
        return supplyId;
    }

    public void setSupplyId(int supplyId) {
        this.supplyId = supplyId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<goodsInfos> getGoodsInfos() {
        return goodsInfos;
    }

    public void setGoodsInfos(List<goodsInfos> goodsInfos) {
        this.goodsInfos = goodsInfos;
    }
}
