/*
 * Serializable paging bean in which both the page number and the total are strings, so working out
 * whether more pages remain needs both parsed to numbers first.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 分页信息，列表接口返回的"page"
 */
public class PageBean implements Serializable {

	private static final long serialVersionUID = 7353262890365114318L;

	private String pageNo; //当前页
	private String total;  //总条数

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
