/*
 * Holds one goods row of the shopping cart: ids for the cart entry, goods and supplier, a selected
 * flag, display text, price and postAge as strings, and the chosen count. The constructor sets
 * every field in parameter order, and each setter replaces one value with no checks. Any range on
 * selectedCount or format of salePrice is left to the callers.
 */
package com.zennora.wifidemo.entity;

public class ShoppingCartGoodsDataSet {
    private int cartId;  //购物车Id
    private int goodsId;   //商品Id
    /**
     * Repeats the supplier id that ShoppingCartDataSet also holds; nothing here links the two
     * values.
     */
    private int supplyId;  //供应商Id
    private boolean isSelected; //是否被选中
    private String goodsIconUrl;  //商品头像
    private String goodsName;    //商品名字
    private String goodsShortName; //商品简称
    /**
     * Kept as a string, like salePrice, so any arithmetic on it needs parsing by the caller.
     */
    private String postAge;
    /**
     * Price is text, so a line total needs parsing first: for "2.50" and a selectedCount of 3,
     * that gives 7.5.
     */
    private String salePrice;     //单价
    /**
     * A plain int with no bounds check, so zero or negative counts are stored as given.
     */
    private int selectedCount;   //选中的商品件数
    private String supplyPhone;   //供应商电话

    public ShoppingCartGoodsDataSet(int cartId, int goodsId, int supplyId, boolean isSelected, String goodsIconUrl, String goodsName, String goodsShortName, String postAge, String salePrice, int selectedCount, String supplyPhone) {
        this.cartId = cartId;
        this.goodsId = goodsId;
        this.supplyId = supplyId;
        this.isSelected = isSelected;
        this.goodsIconUrl = goodsIconUrl;
        this.goodsName = goodsName;
        this.goodsShortName = goodsShortName;
        this.postAge = postAge;
        this.salePrice = salePrice;
        this.selectedCount = selectedCount;
        this.supplyPhone = supplyPhone;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getSupplyId() {
        return supplyId;
    }

    public void setSupplyId(int supplyId) {
        this.supplyId = supplyId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getGoodsIconUrl() {
        return goodsIconUrl;
    }

    public void setGoodsIconUrl(String goodsIconUrl) {
        this.goodsIconUrl = goodsIconUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsShortName() {
        return goodsShortName;
    }

    public void setGoodsShortName(String goodsShortName) {
        this.goodsShortName = goodsShortName;
    }

    public String getPostAge() {
        return postAge;
    }

    public void setPostAge(String postAge) {
        this.postAge = postAge;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getSupplyPhone() {
        return supplyPhone;
    }

    public void setSupplyPhone(String supplyPhone) {
        this.supplyPhone = supplyPhone;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null field prints as the text null
        // through string concatenation.
        return "ShoppingCartGoodsDataSet{" +
                "cartId=" + cartId +
                ", goodsId=" + goodsId +
                ", supplyId=" + supplyId +
                ", isSelected=" + isSelected +
                ", goodsIconUrl='" + goodsIconUrl + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsShortName='" + goodsShortName + '\'' +
                ", postAge='" + postAge + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", selectedCount=" + selectedCount +
                ", supplyPhone='" + supplyPhone + '\'' +
                '}';
    }
}
