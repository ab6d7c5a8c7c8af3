/*
 * Read-only row for the order management list, built in one constructor call and read through
 * getters. Only the first product's name, subtitle, icon and count are kept, with typeCount
 * telling how many kinds the order holds, so a row can show one product plus a summary. The order
 * total is held as text, the state is an int code and the type is a string such as "mall".
 */
package com.zennora.wifidemo.entity;

/**
 * 订单管理列表中的一个订单
 */
public class OrderListGoodsDataSet {

    private String goodsName;     //第一件商品名称
    private String totalMoney;    //订单金额
    private int count;            //第一件商品数量
    private String flowCode;      //订单号
    private String iconUrl;       //第一件商品图标
    private int orderState;       //订单状态 -1取消 0待支付 1未完成 3已完成 4已退款 5已发货
    private String orderType;     //订单类型 mall hotel scenic_ticket
    private String subtitle;      //第一件商品副标题
    private int typeCount;        //订单中商品种类数

    public OrderListGoodsDataSet(String goodsName, String totalMoney, int count, String flowCode, String iconUrl, int orderState, String orderType, String subtitle, int typeCount) {
        this.goodsName = goodsName;
        this.totalMoney = totalMoney;
        this.count = count;
        this.flowCode = flowCode;
        this.iconUrl = iconUrl;
        this.orderState = orderState;
        this.orderType = orderType;
        this.subtitle = subtitle;
        this.typeCount = typeCount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public int getCount() {
        return count;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * A value above 1 means the order holds more kinds of product than the one described in this
     * row.
     */
    public int getTypeCount() {
        return typeCount;
    }
}
