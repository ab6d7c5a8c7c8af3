/*
 * Bean describing one product across list, detail and order data. Scalar values are strings except
 * the int isFocus, so prices and the exchange type must be parsed or compared as text. Nested
 * parts cover stock and sales (GoodsCountInfo), the html detail (MallGoodsContent), the picture
 * list, the slide images and the default address list. The getters return the held array and list
 * objects themselves, so changing one through a getter changes this product.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息，由fastjson从商品列表、商品详情和订单数据中解析；作为"bean"或"goods"在页面间传递
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 3868815410322740126L;

	private String goodsId;        //商品Id
	private String goodsName;      //商品名称
	private String subTitle;       //副标题
	private String iconUrl;        //商品图标
	private String salePrice;      //售价
	private String marketPrice;    //市场价
	private String exchangeType;   //兑换类型：1实物 2、3虚拟
	private String focusId;        //关注Id
	private int isFocus;           //是否已关注，0未关注
	private String[] images;       //幻灯片图片
	private GoodsCountInfo mallGoodsCount;          //库存、销量
	private MallGoodsContent mallGoodsContent;      //商品详情
	private List<GoodsFileInfo> mallGoodsFileSet;   //图片列表
	/**
	 * GoodsFileInfo, OrderAddress and MallGoodsContent all implement Serializable, so passing a
	 * GoodsInfo by Java serialization also depends on GoodsCountInfo and the actual list objects
	 * being serializable.
	 */
	private List<OrderAddress> defaultAddress;      //默认收货地址

	/**
	 * 商品详情的html内容
	 */
	public static class MallGoodsContent implements Serializable {

		private static final long serialVersionUID = -1862706343560425981L;

		/**
		 * Because MallGoodsContent is a static nested class, it can be created without an
		 * enclosing GoodsInfo, which lets fastjson build it on its own.
		 */
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(String exchangeType) {
		this.exchangeType = exchangeType;
	}

	public String getFocusId() {
		return focusId;
	}

	public void setFocusId(String focusId) {
		this.focusId = focusId;
	}

	public int getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public GoodsCountInfo getMallGoodsCount() {
		return mallGoodsCount;
	}

	public void setMallGoodsCount(GoodsCountInfo mallGoodsCount) {
		this.mallGoodsCount = mallGoodsCount;
	}

	public MallGoodsContent getMallGoodsContent() {
		return mallGoodsContent;
	}

	public void setMallGoodsContent(MallGoodsContent mallGoodsContent) {
		this.mallGoodsContent = mallGoodsContent;
	}

	public List<GoodsFileInfo> getMallGoodsFileSet() {
		return mallGoodsFileSet;
	}

	public void setMallGoodsFileSet(List<GoodsFileInfo> mallGoodsFileSet) {
		this.mallGoodsFileSet = mallGoodsFileSet;
	}

	public List<OrderAddress> getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(List<OrderAddress> defaultAddress) {
		this.defaultAddress = defaultAddress;
	}
}
