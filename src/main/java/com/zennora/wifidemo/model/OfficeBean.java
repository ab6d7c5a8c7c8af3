/*
 * Holds one career entry as three strings filled by setters; the explicit no-argument constructor
 * leaves all three null, and the parent id lets entries be grouped in a hierarchy.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/*********************************
 * 职业处理类
 */
public class OfficeBean implements Serializable {
	private static final long serialVersionUID = 4401248704365267643L;
	public OfficeBean(){}

	private String careerId;//职业id
	private String describe;//职业名称
	private String paterId;//父id
	public String getCareerId() {
		return careerId;
	}
	public void setCareerId(String careerId) {
		this.careerId = careerId;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getPaterId() {
		return paterId;
	}
	public void setPaterId(String paterId) {
		this.paterId = paterId;
	}
	

}
