/*
 * Bean for one mall order: ids, state, amount and count, recipient details, buyer note, payout
 * account, logistics data and the product as a nested GoodsInfo. Every scalar is a string, even
 * the state, amount and count, so state tests compare text such as "0" and numbers need parsing.
 * The setters let fastjson fill it from a default instance. Because it is Serializable and holds a
 * Serializable GoodsInfo, it can be moved by Java serialization as one unit.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

/**
 * 商城订单，由fastjson从订单列表和下单结果中解析；作为"order"在页面间传递
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = -1290381562378845612L;

	private String orderId;          //订单Id
	private String flowCode;         //订单号
	private String state;            //订单状态 0待支付 1正在处理 2待收货 3待评价 4已评价 5交易成功 6取消
	private String amount;           //订单金额
	private String goodsCount;       //商品数量
	private String cname;            //收货人
	private String tel;              //收货人电话
	private String address;          //收货地址
	private String remarks;          //留言
	private String zhiFuBaoId;       //支付宝账号
	private String zhiFuBaoOwner;    //支付宝户名
	private String logisticsCode;    //物流编号
	private String logisticsCompany; //物流公司Id
	private String logisticsName;    //物流公司名称
	private GoodsInfo goodsInfo;     //商品信息

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getState() {
		return state;
	}

	/**
	 * No check is made here, so any text is stored, including a value outside the listed codes.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getZhiFuBaoId() {
		return zhiFuBaoId;
	}

	public void setZhiFuBaoId(String zhiFuBaoId) {
		this.zhiFuBaoId = zhiFuBaoId;
	}

	public String getZhiFuBaoOwner() {
		return zhiFuBaoOwner;
	}

	public void setZhiFuBaoOwner(String zhiFuBaoOwner) {
		this.zhiFuBaoOwner = zhiFuBaoOwner;
	}

	public String getLogisticsCode() {
		return logisticsCode;
	}

	public void setLogisticsCode(String logisticsCode) {
		this.logisticsCode = logisticsCode;
	}

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	public String getLogisticsName() {
		return logisticsName;
	}

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	/**
	 * Returns the nested product object itself, so changes made through it show in this order.
	 */
	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(GoodsInfo goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
}
