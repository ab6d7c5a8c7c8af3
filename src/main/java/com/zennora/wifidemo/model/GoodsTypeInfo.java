/*
 * Serializable bean for one product category, with its id and name both held as strings and filled
 * through setters after the implicit no-argument constructor.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 商品分类，由fastjson从商品分类列表(goodsClassification)中解析
 */
public class GoodsTypeInfo implements Serializable {

	private static final long serialVersionUID = -4470398207532661705L;

	private String catId;   //分类Id
	private String catName; //分类名称

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}
}
