/*
 * Pairs a goods id with a count, the entry that shoppings lists under a supplier. Both values are
 * plain ints with no checks.
 */
package com.zennora.wifidemo.entity;

/**
 * 物品信息类
 */
public class goodsInfos {
    private int goodsId;
    private int cnt;

    public goodsInfos(int goodsId, int cnt) {
        this.goodsId = goodsId;
        this.cnt = cnt;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
