/*
 * Carries one product into the order page: id, name, unit price, quantity, per-item freight and
 * supplier. It implements Serializable so that a list of these items can be moved by Java
 * serialization. The fixed serialVersionUID keeps stored or passed copies readable as long as the
 * fields stay compatible.
 */
package com.zennora.wifidemo.entity;

import java.io.Serializable;

/**
 * 下单页面的一件商品，由购物车或商品详情页通过 "goodsList" 传入
 */
public class MakeOrderGoodsListDataSet implements Serializable {

    private static final long serialVersionUID = 2281634027721380549L;

    private int goodsId;          //商品Id
    private String goodsName;     //商品名称
    private double salePrice;     //单价
    private int selectedCount;    //购买数量
    private double postAge;       //每件运费
    private int supplyId;         //供应商Id

    public MakeOrderGoodsListDataSet(int goodsId, String goodsName, double salePrice, int selectedCount, double postAge, int supplyId) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.salePrice = salePrice;
        this.selectedCount = selectedCount;
        this.postAge = postAge;
        this.supplyId = supplyId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * The quantity is the only value that can change after construction; every other field is
     * fixed by the constructor.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public double getPostAge() {
        return postAge;
    }

    public int getSupplyId() {
        return supplyId;
    }
}
