/*
 * Read-only entry for the specialty product list, filled by one constructor and exposed by
 * getters. Price, unit and freight are kept as text, ready to show but needing parsing before any
 * sum. Stock and sales figures come bundled in a MallGoodsCount object, which is stored exactly as
 * it was passed.
 */
package com.zennora.wifidemo.entity;

/**
 * 特产商品列表中的一件商品
 */
public class SpecialtyGoodsDataSet {

    private int goodsId;                    //商品Id
    private String iconUrl;                 //商品图标
    private String goodsName;               //商品名称
    private String subTitle;                //副标题
    private String salePrice;               //售价
    private String unit;                    //计量单位
    private String postAge;                 //运费
    private MallGoodsCount mallGoodsCount;  //库存、销量

    public SpecialtyGoodsDataSet(int goodsId, String iconUrl, String goodsName, String subTitle, String salePrice, String unit, String postAge, MallGoodsCount mallGoodsCount) {
        this.goodsId = goodsId;
        this.iconUrl = iconUrl;
        this.goodsName = goodsName;
        this.subTitle = subTitle;
        this.salePrice = salePrice;
        this.unit = unit;
        this.postAge = postAge;
        this.mallGoodsCount = mallGoodsCount;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getUnit() {
        return unit;
    }

    public String getPostAge() {
        return postAge;
    }

    /**
     * Returns the same MallGoodsCount reference that was handed to the constructor, so any change
     * made through it is seen by every holder of this item.
     */
    public MallGoodsCount getMallGoodsCount() {
        return mallGoodsCount;
    }
}
