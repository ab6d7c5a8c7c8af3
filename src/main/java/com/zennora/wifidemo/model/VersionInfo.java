package com.zennora.wifidemo.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 服务器上的最新版本：版本号、发布日期、新增功能、修改功能、修改的BUG
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String verCode;//版本号
	private Date publishDate;//发布日期
	private String newFeature;//新增功能
	private String updateFeature;//修改功能
	private String fixedBug;//修改BUG

	public String getVerCode() {
		return verCode;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	public String getNewFeature() {
		return newFeature;
	}
	public void setNewFeature(String newFeature) {
		this.newFeature = newFeature;
	}
	public String getUpdateFeature() {
		return updateFeature;
	}
	public void setUpdateFeature(String updateFeature) {
		this.updateFeature = updateFeature;
	}
	public String getFixedBug() {
		return fixedBug;
	}
	public void setFixedBug(String fixedBug) {
		this.fixedBug = fixedBug;
	}
}
