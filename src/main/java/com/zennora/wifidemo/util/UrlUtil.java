/*
 * Holds the base server addresses and the full endpoint strings the app calls, each built once by
 * appending a path to a base. Static fields initialize in textual order when the class first
 * loads, so each base must be declared above every field that uses it. Most endpoints sit on host,
 * while the two weixinpay endpoints and OrderView sit on platform. Because host and platform are
 * not final, none of the joined strings is a compile-time constant. Other classes therefore read
 * them from this class at runtime, and reassigning host or platform after loading changes none of
 * them.
 */
package com.zennora.wifidemo.util;

/**
 * All members are static, and the class keeps no instance state.
 */
public class UrlUtil {

	static public Boolean isHoumen =true;
	/**
	 * Base for most endpoints below. They append their paths directly with no separator, so this
	 * value keeps its trailing slash. It is not final, so each endpoint copies whatever it holds
	 * at class load.
	 */
	static public String host = "http://portal.example:8080/wifi-web/";

	/**
	 * Second base, read only by H5Host (and so OrderView) and by the two weixinpay endpoints.
	 */
	static public String platform = "http://portal.example:8080/wifi-platform/";
	/**
	 * Copies the value platform holds at initialization rather than tracking the field, so
	 * assigning platform later leaves H5Host, and OrderView built from it, unchanged.
	 */
	static public String H5Host = platform;

	/**
	 * A bare relative path with no base prepended, unlike the other endpoints, so a caller must
	 * join it to a base before use.
	 */
	static public final String shopDetailUrl = "mobile/hotel/hotel-detail.html";
    /**
     * Reads H5Host by simple name, which is only legal because H5Host is declared above. Moving
     * this line before it would be a compile-time illegal forward reference.
     */
    static public final String OrderView = H5Host + "mobile/ticketOrder/ticketOrder-list.html";

    /**
     * A final snapshot of host taken at class load, so it keeps the initial value even if host is
     * reassigned.
     */
    static public final String HOST = host;
	static public final String getServiceTime = host + "app/getsystime";

	static public final String login = host + "ucenter/userinfo/login";
	static public final String getCode = host + "ucenter/userinfo/registerMobile";
	static public final String getupdateCode = host + "ucenter/userinfo/updatePwdMobile";
	static public final String regist = host + "ucenter/userinfo/registerOk";

	/**
	 * Holds the same joined string as goodsInfoListUrl further down.
	 */
	static public final String goodslist = host + "mall/goodsinfo/list";
	static public final String goodslistbyType = host + "mall/category/goodsInfos";
	static public final String goodsDetail = host + "mall/goodsinfo/show";
	static public final String goodsContents = host + "mall/goodscomment/list";
	static public final String goodsOrders = host + "mall/orderinfo/list";
	static public final String createOrder = host + "mall/orderinfo/add";
	static public final String createVirtualOrder = host + "mall/orderinfo/addVirtual";
	static public final String goodsOrderDetail = host + "mall/orderinfo/show";
	static public final String orderPay = host + "mall/orderinfo/pay";
	static public final String deleteOrder = host + "mall/orderinfo/del";
	/**
	 * Holds the same joined string as goodsOrders. They are separate constants, so editing the
	 * path of one leaves the other as it was.
	 */
	static public final String userOrders = host + "mall/orderinfo/list";

	static public final String goodsClassification = host + "mall/category/list";

	static public final String getPwd = host + "ucenter/userinfo/forgotPwdMobile";
	static public final String getPwdOK = host + "ucenter/userinfo/forgotPwdOk";
	static public final String basedoc = host + "ucenter/userinfo/updateUserinfoBasic";

	static public final String updateHead = host + "ucenter/userinfo/editAvatar";
	static public final String userInfo = host + "ucenter/userinfo/loadUcenter";
	static public final String userFinanceInfoList = host + "ucenter/userinfo/loadFinanceInfoList";

	static public final String userCareeroList = host + "ucenter/userinfo/loadCareeroList";
	static public final String userInterestList = host + "ucenter/userinfo/loadInterestList";
	static public final String userCityList = host + "ucenter/userinfo/loadCityListByParentId";
	static public final String userbankNameByCardBin = host + "ucenter/userinfo/loadbankNameByCardBin";
	static public final String updatePwd = host + "ucenter/userinfo/updatePwdOk";

	static public final String senicList = host + "tour/senicSpot/list";
	static public final String senicGps = host + "tour/senicSpot/gps";
	static public final String senicDetail = host + "tour/senicSpot/senicSpotDetailed";
	static public final String senicItems = host + "tour/senicSpot/items";

	static public final String attentionGoods = host + "ucenter/userinfo/collectGoods";
	static public final String attentions = host + "ucenter/userinfo/loadCollectGoodsListByUserId";
	static public final String getAdlist = host + "ad/adinfo/list";
	static public final String getAdInfo = host + "ad/adinfo/detail";
	/**
	 * Extends the getAdInfo path with a further task segment.
	 */
	static public final String getAdInfoCpa = host + "ad/adinfo/detail/task";
	static public final String download = host + "ad/adinfo/download";
	static public final String cpaList = host + "ad/adinfo/task/list";
	static public final String showAdContent = host + "ad/adinfo/showAdContent";

	static public final String deleteAttention = host + "ucenter/userinfo/removeCollectGoods";
	/**
	 * Equal to userCityList. getUserOffice likewise equals userCareeroList, and getHobbyList
	 * equals userInterestList.
	 */
	static public final String getAllProvince = host + "ucenter/userinfo/loadCityListByParentId";
	static public final String getUserOffice = host + "ucenter/userinfo/loadCareeroList";
	static public final String getLogistics = host + "mall/querylogistics";
	static public final String getHobbyList = host + "ucenter/userinfo/loadInterestList";
	static public final String getAboutFathe = host + "about/article/list";
	static public final String subMitSuggest = host + "about/feedback/add";
	static public final String getAboutInfo = host + "about/article/show";

	/**
	 * Holds the same joined string as basedoc.
	 */
	static public final String updateUserInfo = host + "ucenter/userinfo/updateUserinfoBasic";
	static public final String addressList = host + "ucenter/userinfo/addressList";
	static public final String addAddress = host + "ucenter/userinfo/addressAdd";
	static public final String delAddress = host + "ucenter/userinfo/addressDel";
	/**
	 * getBankList and getBankName repeat the paths of userFinanceInfoList and
	 * userbankNameByCardBin.
	 */
	static public final String getBankList = host
			+ "ucenter/userinfo/loadFinanceInfoList";
	static public final String getBankName = host
			+ "ucenter/userinfo/loadbankNameByCardBin";
	static public final String getMoney = host + "ucenter/userinfo/withdrawDeposit";
	static public final String loginRegisterSure = host
			+ "/ucenter/userinfo/registerLoginMobile";
	static public final String loginRegisterVarification = host
			+ "/ucenter/userinfo/registerLoginOk";
	static public final String showImgs = host + "ad/adinfo/showAdImg";
	static public final String ckAdImg = host + "ad/adinfo/click";
	static public final String adList = host + "ad/adinfo/place/list";
	/**
	 * getAdIncomeCPC, shareLockBenefit and saveLockAdIncomeUrl each extend this path with one more
	 * segment.
	 */
	static public final String getAdIncome = host + "ad/adinfo/saveAdIncome";
	static public final String getAdIncomeCPC = host
			+ "ad/adinfo/saveAdIncome/cpc";
	static public final String getEarnings = host + "ucenter/userinfo/loadUserAccount";
	static public final String getAppVersion = host + "app/getAppNewVersion";
	static public final String downloadAppVersion = host + "app/downloadAppVersion";
	static public final String downloadAppNewVersion = host + "app/downloadNewApp";
	/**
	 * Appends a file name rather than a service path straight onto the base.
	 */
	static public final String getKaptcha = host+"Kaptcha.jpg";
	static public final String getCatKeyItem = host+"app/loadSystemCodeItemListByCatKey";
	static public final String getShareEarningInfo = host+"ucenter/userinfo/loadTeamContributionCount";
	static public final String inviteFriends = host+"ucenter/inviter/center";
	static public final String enterCode = host+"ucenter/inviter/enterCode";
	static public final String profitList = host+"ucenter/inviter/profitList";
    static public final String contributionRanking = host+"ucenter/inviter/contributionRanking";

	static public final String getShareEarningList = host+"ucenter/userinfo/loadTeamContributionRankingList";
	static public final String getShareEarningDetail = host+"ucenter/userinfo/loadTeamContribution";
	static public final String saveOfflineIncome = host+"ucenter/userinfo/saveOfflineIncome";
	static public final String saveAlipay  = host+"ucenter/userinfo/addZhifubao";

	static public final String senicItemDetail = host+"tour/senicSpot/senicItemDetailed";
	static public final String creatTeam = host+"sns/group/create";
	static public final String centerTeam = host+"sns/group/center";
	static public final String exitTeam = host+"sns/group/exit";
	static public final String joinTeam = host+"sns/group/join";
	static public final String gpsTeam = host+"sns/group/userByGps";
	static public final String shareGps = host+"sns/group/shareGps";
	static public final String saveGps = host+"sns/group/saveUserGps";

    static public final String appSetting = host+"app/AppSetting";
	//锁屏
	static public final String lockAd = host + "ad/adinfo/lockScreen/list";
	static public final String shareLockBenefit = host+"ad/adinfo/saveAdIncome/share";

    static public final String gpsVoice = host+"tour/senicItemVoice/gps";

	static public final String userToken = host+"/ucenter/userinfo/token";//地址检测登陆
	static public final String teamEditNickName = host+"/ucenter/userinfo/updateUserNickname";

	static public final String wxPrePay = platform+"weixinpay/prepayOrder";//微信支付
	static public final String wxIsPay = platform+"weixinpay/isPayed";//微信支付调取

	/* 景点门票相关 */
	static public final String ticketType = host+"/tour/scenicTicket/list";//查询门票类型
	static public final String ticketBuy = host+"/tour/scenicTicket/buyTickets";//购买景点门票
	static public final String getTicketData = host+"/tour/scenicTicket/getTicketCode";
	static public final String getTicketRefundData = host+"/tour/scenicTicket/getRefundTicketList";//获取退票界面数据
	static public final String ticketRefund = host+"/tour/scenicTicket/applyRefund";//申请退款

    /**
     * getApListByGPS on the next declaration holds the identical string.
     */
    static public final String getAroundNetList = host+"/hotspot/ap/getApListByGPS";

    static public final String getApListByGPS = host+"/hotspot/ap/getApListByGPS";

    static public final String loginOK = host+"/ucenter/userinfo/registerLoginOk";//登陆

    static public final String verificationIdentityUrl = host+"/ucenter/userinfo/verificationIdentity";//检测身份信息是否正确

    static public final String getSupplyListByApUrl = host+"/hotspot/ap/getSupplyListByAp";

    static public final String lastEnjoyDateDiffDaysUrl = host+"tour/scenicTicket/lastEnjoyDateDiffDays";//获取景点可以畅玩的最后日期

    static public final String getHotelListUrl = host+"hotel/hotelList";

	static public final String isShowLockScreenUrl = host+"ad/adinfo/lockScreen/isShowLockScreen";//检查是否显示锁屏广告

	static public final String goodsInfoListUrl = host+"mall/goodsinfo/list";//商品列表
	static public final String buyGoodsUrl = host+"mall/order/buyGoods";//购买商品
	static public final String getOrderListUrl = host+"mall/order/getOrderList";//订单列表
	static public final String confirmReceiptUrl = host+"mall/order/confirmReceipt";//确认收货
	static public final String addCartUrl = host+"mall/cart/addCart";//添加购物车
	static public final String getCartListUrl = host+"mall/cart/getCartList";//获取购物车列表
	static public final String updateCartUrl = host+"mall/cart/updateCart";//更新购物车数量
	static public final String removeCartUrl = host+"mall/cart/removeCart";//删除购物车中购物项
	static public final String clearCartUrl = host+"mall/cart/clearCart";//清空购物车

	/**
	 * Lives under the order/info prefix, which getHotelOrderInfoUrl also uses, rather than under
	 * mall/order.
	 */
	static public final String getUserOrderListUrl = host+"order/info/getUserOrderList";//获取我的订单列表

	static public final String getShopGoodsInfoUrl = host+"mall/shop/getShopGoodsInfo";//获取商家下的商品信息
	static public final String getGoodsInfoByIdUrl = host+"mall/goodsinfo/getGoodsInfoById";//获取商品详情

	static public final String getScorePlatformListUrl = host+"score/platform/getScorePlatformList";//获取平台列表统计信息

	static public final String saveLockAdIncomeUrl = host+"ad/adinfo/saveAdIncome/lock";//锁屏广告，显示保存查看收益

    static public final String getHotelRoomListUrl = host+"hotel/room/roomList";//获取酒店房间列表

    static public final String bookRoomUrl = host+"hotel/room/bookRoom"; //预定房间api

	static public final String buildInviteUrl = host+"ucenter/userinfo/buildInvite";
	static public final String getHotelOrderInfoUrl = host+"order/info/getHotelOrderInfo";
	static public final String getPublishListUrl = host+"publish/info/getPublishList";

	static public final String applyUrl = host+"finance/wirthdraw/apply";
	static public final String bindingUrl = host+"weixin/binding";
	static public final String incomeDetailsUrl = host+"finance/income/details";

}
