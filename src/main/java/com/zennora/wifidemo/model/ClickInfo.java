/*
 * Declares no fields, so an instance carries nothing beyond its type.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 广告的点击记录，AdInfo.adClickSet中的一项，由fastjson解析。
 * 目前界面上没有读取点击记录的字段，fastjson会忽略未声明的属性；
 * 需要展示时再按服务器返回的字段名补充。
 */
public class ClickInfo implements Serializable {

	private static final long serialVersionUID = -5140297462834180214L;

	public ClickInfo() {
	}
}
