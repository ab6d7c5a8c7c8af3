/*
 * Holds one shop's group in the shopping cart: the shop's all-selected flag, name and supplier id,
 * plus the goods rows in that group. It only stores values, and nothing here ties
 * isSelectedShopAll to the goods' own selected flags.
 */
package com.zennora.wifidemo.entity;

import java.util.List;

public class ShoppingCartDataSet {

    private boolean isSelectedShopAll; //店铺是否被全选
    private String shopName;          //店铺名字
    private int supplyId;             //供应商Id
    /**
     * Stored by reference: the constructor and setter keep the caller's list object as given, so
     * later changes to that list show up here.
     */
    private List<ShoppingCartGoodsDataSet> goodsDataList;

    public ShoppingCartDataSet(boolean isSelectedShopAll, String shopName, int supplyId, List<ShoppingCartGoodsDataSet> goodsDataList) {
        this.isSelectedShopAll = isSelectedShopAll;
        this.shopName = shopName;
        this.supplyId = supplyId;
        this.goodsDataList = goodsDataList;
    }

    public List<ShoppingCartGoodsDataSet> getGoodsDataList() {
        return goodsDataList;
    }

    public void setGoodsDataList(List<ShoppingCartGoodsDataSet> goodsDataList) {
        this.goodsDataList = goodsDataList;
    }

    public boolean isSelectedShopAll() {
        return isSelectedShopAll;
    }

    public void setSelectedShopAll(boolean selectedShopAll) {
        isSelectedShopAll = selectedShopAll;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getSupplyId() {
        return supplyId;
    }

    public void setSupplyId(int supplyId) {
        this.supplyId = supplyId;
    }

    @Override
    public String toString() {
        // goodsDataList must be non-null here, because toString is called on it directly.
        return "ShoppingCartDataSet{" +
                "isSelectedShopAll=" + isSelectedShopAll +
                ", shopName='" + shopName + '\'' +
                ", supplyId=" + supplyId +
                ", goodsDataList=" + goodsDataList.toString() +
                '}';
    }
}
