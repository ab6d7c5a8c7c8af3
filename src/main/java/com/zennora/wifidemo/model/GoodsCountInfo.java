/*
 * Groups counters for one goods item, tied to it by goodsId, with every value held as a string and
 * exchanged through plain getters and setters. Nothing converts or checks them, so a score or
 * stock count may be null, empty or non-numeric, and callers must parse it and handle those cases
 * before doing arithmetic.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

public class GoodsCountInfo implements Serializable {

	private static final long serialVersionUID = -6035420117156774794L;
	
	private String commentCount;
	private String goodsId;
	private String hitCount;
	private String saleCount;
	private String score;
	private String stockCount;
	
	
	
	
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getHitCount() {
		return hitCount;
	}
	public void setHitCount(String hitCount) {
		this.hitCount = hitCount;
	}
	public String getSaleCount() {
		return saleCount;
	}
	public void setSaleCount(String saleCount) {
		this.saleCount = saleCount;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getStockCount() {
		return stockCount;
	}
	public void setStockCount(String stockCount) {
		this.stockCount = stockCount;
	}
	
	

}
