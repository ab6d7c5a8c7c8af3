/*
 * Bean for one entry on the about page, with a no-argument constructor and getter and setter pairs
 * for the article id, title and page tag. Implementing Serializable lets it be passed by Java
 * serialization.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/*********************************
 * 关于页面的一篇文章；tag标出不取文章的项（如检查更新）
 */
public class AboutInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public AboutInfo(){}

	private String acId;//文章id
	private String acTitle;//文章标题
	private String tag;//页面标记
	public String getAcId() {
		return acId;
	}
	public void setAcId(String acId) {
		this.acId = acId;
	}
	public String getAcTitle() {
		return acTitle;
	}
	public void setAcTitle(String acTitle) {
		this.acTitle = acTitle;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
