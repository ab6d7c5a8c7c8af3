/*
 * Bundles one EmSinfo with a list of LogisticsInfo entries behind plain getters and setters; the
 * list is stored and returned as the same reference, with no copy.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetailInfo implements Serializable {

	private static final long serialVersionUID = -3291070266376145069L;

	private EmSinfo ems_info;
	private List<LogisticsInfo> logisticsInfos;
	public EmSinfo getEms_info() {
		return ems_info;
	}
	public void setEms_info(EmSinfo ems_info) {
		this.ems_info = ems_info;
	}
	public List<LogisticsInfo> getLogisticsInfos() {
		return logisticsInfos;
	}
	public void setLogisticsInfos(List<LogisticsInfo> logisticsInfos) {
		this.logisticsInfos = logisticsInfos;
	}
	
	
	
}
