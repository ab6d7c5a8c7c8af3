package com.zennora.wifidemo.fragment;

/**
 * 虚拟商品：按参数"typeId"给出的分类列出商品，与实物商品的列表、刷新和点击进入商品详情相同
 */
public class VirtualShopFragment extends MaterialShopFragment {

}
