/*
 * Groups six int counters for one goods item, keyed by goodsId: comments, hits, sales, score and
 * stock. Each has a plain getter and setter.
 */
package com.zennora.wifidemo.entity;

public class MallGoodsCount {

    /**
     * Every counter is an int. The class does not check for negative values or overflow.
     */
    private int commentCount;
    private int goodsId;
    private int hitCount;
    private int saleCount;
    private int score;
    private int stockCount;

    /**
     * All six parameters are int, so a call with its arguments in the wrong order still compiles.
     * The order is comment count, goods id, hit, sale, score, then stock.
     */
    public MallGoodsCount(int commentCount, int goodsId, int hitCount, int saleCount, int score, int stockCount) {
        this.commentCount = commentCount;
        this.goodsId = goodsId;
        this.hitCount = hitCount;
        this.saleCount = saleCount;
        this.score = score;
        this.stockCount = stockCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStockCount() {
        return stockCount;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    /**
     * Prints each counter by name, for example MallGoodsCount{commentCount=5, goodsId=12,
     * hitCount=40, ...}.
     */
    @Override
    public String toString() {
        return "MallGoodsCount{" +
                "commentCount=" + commentCount +
                ", goodsId=" + goodsId +
                ", hitCount=" + hitCount +
                ", saleCount=" + saleCount +
                ", score=" + score +
                ", stockCount=" + stockCount +
                '}';
    }
}
