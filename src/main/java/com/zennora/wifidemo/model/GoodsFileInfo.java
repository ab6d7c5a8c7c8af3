/*
 * Serializable bean with one string, the picture path. fastjson fills it through the setter, and
 * the no-argument constructor is implicit.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 商品的一张图片，对应商品详情mallGoodsFileSet中的一项
 */
public class GoodsFileInfo implements Serializable {

	private static final long serialVersionUID = 5021687154370913532L;

	private String filePath; //图片地址

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
