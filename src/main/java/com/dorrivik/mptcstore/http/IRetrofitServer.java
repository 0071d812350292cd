/*
 * Declares the store back end's HTTP endpoints as a Retrofit interface: each method maps to a
 * relative path joined to the base URL from RetrofitFactory and returns an unstarted Call whose
 * body is an HttpBaseBean envelope around the typed data. Callers get an implementation from
 * RetrofitFactory.getInstance and usually pass the Call to BaseCallback, which checks the
 * envelope's code and success flag before handing the data on. Where the data type is Object the
 * payload stays untyped, and List types are filled by Gson with the listed element class.
 */
package com.dorrivik.mptcstore.http;

import com.dorrivik.mptcstore.been.AppraiseDetail;
import com.dorrivik.mptcstore.been.Bank;
import com.dorrivik.mptcstore.been.CTBanner;
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.been.Commodity;
import com.dorrivik.mptcstore.been.ConfBean;
import com.dorrivik.mptcstore.been.DealWay;
import com.dorrivik.mptcstore.been.DiscountList;
import com.dorrivik.mptcstore.been.FinanceGroupBuy;
import com.dorrivik.mptcstore.been.FinanceTakeOut;
import com.dorrivik.mptcstore.been.GBCommodityDetail;
import com.dorrivik.mptcstore.been.GBCommodityList;
import com.dorrivik.mptcstore.been.GbOrderDetail;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Login;
import com.dorrivik.mptcstore.been.MessageList;
import com.dorrivik.mptcstore.been.OrderDetail;
import com.dorrivik.mptcstore.been.Reason;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.been.ShopType;
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.been.TicketCode;
import com.dorrivik.mptcstore.been.UploadPhoto;
import com.dorrivik.mptcstore.been.Version;
import com.dorrivik.mptcstore.been.Wallet;
import com.dorrivik.mptcstore.been.WithDrawRecharge;
import com.dorrivik.mptcstore.been.WxPay;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IRetrofitServer {

	/**
	 * 用户注册
	 */
	@POST("api/open/v1/register")
	Call<HttpBaseBean<Object>> register(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 用户登录
	 */
	@POST("api/open/v1/login")
	Call<HttpBaseBean<Login>> login(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 获取验证码
	 */
	@POST("api/open/v1/send_sms")
	Call<HttpBaseBean<Object>> getCode(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 获取配置参数
	 */
	@GET("api/open/v1/conf")
	Call<HttpBaseBean<ConfBean>> getConfData();

	/**
	 * 轮播图列表
	 */
	@POST("api/open/v1/lunbo")
	Call<HttpBaseBean<List<CTBanner>>> getCTBanner(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 店铺类型
	 */
	@POST("api/open/v1/shop_type")
	Call<HttpBaseBean<List<ShopType>>> getShopType(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 验证版本号
	 */
	@GET("api/open/v1/version")
	Call<HttpBaseBean<Version>> checkVersion();

	/**
	 * 银行列表
	 */
	@GET("api/open/v1/bank")
	Call<HttpBaseBean<List<Bank>>> getBankList();

	/**
	 * 找回密码
	 */
	@POST("api/open/v1/forget_password")
	Call<HttpBaseBean<Object>> forgetPassword(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 第三方绑定
	 */
	@POST("api/open/v1/third_bind")
	Call<HttpBaseBean<Login>> bindThird(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 获取图片上传参数
	 */
	@GET("api/open/v1/qn_upload")
	Call<HttpBaseBean<UploadPhoto>> upLoadPhoto();

	/**
	 * 获取商品分类列表
	 */
	@GET("api/wm/category/v1/list")
	Call<HttpBaseBean<List<ClassListItem>>> getClassList();

	/**
	 * 添加分类
	 */
	@GET("api/wm/category/v1/add")
	Call<HttpBaseBean<Object>> addClass(@Query("name") String name);

	/**
	 * 编辑分类
	 */
	@POST("api/wm/category/v1/edit")
	Call<HttpBaseBean<Object>> editClass(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 删除分类
	 */
	@GET("api/wm/category/v1/del")
	Call<HttpBaseBean<Object>> deleteClass(@Query("objId") int objId);

	/**
	 * 打印小票
	 */
	@GET("api/v1/print_tick/v1/print_tick")
	Call<HttpBaseBean<Object>> printTicket();

	/**
	 * 获取某分类下的商品列表
	 */
	@GET("api/wm/goods/v1/list")
	Call<HttpBaseBean<List<Commodity>>> getCommodityList(@Query("categoryId") int categoryId);

	/**
	 * 添加/编辑商品
	 */
	@POST("api/wm/goods/v1/add_edit")
	Call<HttpBaseBean<Object>> addCommodity(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 上/下架,删除商品
	 */
	@GET("api/wm/goods/v1/shelf_del")
	Call<HttpBaseBean<Object>> shelfOrDelete(@Query("objId") int objId, @Query("isDel") boolean isDel);

	/**
	 * 店铺信息
	 */
	@GET("api/shop/v1/info")
	Call<HttpBaseBean<ShopInfo>> getShopInfo();

	/**
	 * 重置营业状态
	 */
	@GET("api/shop/v1/run")
	Call<HttpBaseBean<Object>> resetShopRun();

	/**
	 * 编辑店铺信息
	 */
	@POST("api/shop/v1/edit")
	Call<HttpBaseBean<Object>> editShopInfo(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * [店铺]外卖订单表
	 */
	@POST("api/order/wm/v2/list")
	Call<HttpBaseBean<TakeOutOrderList>> getTakeOutOrderList(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * [店铺]外卖订单详情
	 */
	@GET("api/order/wm/v1/info")
	Call<HttpBaseBean<OrderDetail>> getOrderDetail(@Query("orderNo") String orderNo);

	/**
	 * [店铺]外卖已完成订单评价详情
	 */
	@GET("api/order/v1/comment_info")
	Call<HttpBaseBean<AppraiseDetail>> getAppraiseDetail(@Query("orderNo") String orderNo);

	/**
	 * [店铺]外卖订单操作接口
	 */
	@GET("api/order/wm/v1/status_operate")
	Call<HttpBaseBean<Object>> statusOperate(@Query("orderNo") String orderNo,@Query("orderStatus") int orderStatus);

	/**
	 * [店铺]拒绝退款原因列表
	 */
	@GET("api/order/wm/v1/refuse_reason")
	Call<HttpBaseBean<List<Reason>>> refuseReason();

	/**
	 * [店铺]外卖退款订单操作
	 */
	@POST("api/order/wm/v1/refund_operate")
	Call<HttpBaseBean<Object>> refundOperate(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 团购商品详情
	 */
	@GET("api/tg/goods/v1/info")
	Call<HttpBaseBean<GBCommodityDetail>> getGBCommodityDetail(@Query("objId") int objId);

	/**
	 * 团购商品列表
	 */
	@GET("api/tg/goods/v2/list")
	Call<HttpBaseBean<List<GBCommodityList>>> getGBCommodityList();

	/**
	 * 新增/编辑团购商品
	 */
	@POST("api/tg/goods/v1/add_edit")
	Call<HttpBaseBean<Object>> addGBCommodity(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 删除/上架团购商品
	 */
	@GET("api/tg/goods/v1/shelf_del")
	Call<HttpBaseBean<Object>> gbShelfOrDelete(@Query("objId") int objId, @Query("isDel") boolean isDel);

	/**
	 * 使用团购券
	 */
	@GET("api/order/tg/v1/use_ticket")
	Call<HttpBaseBean<Object>> useTicket(@Query("ticketCode") String ticketCode);

	/**
	 * 团购券码详情
	 */
	@GET("api/order/tg/v1/ticket_code")
	Call<HttpBaseBean<TicketCode>> getTicketCodeDetail(@Query("ticketCode") String ticketCode);

	/**
	 * 团购订单详情
	 */
	@GET("api/order/tg/v1/info_data")
	Call<HttpBaseBean<GbOrderDetail>> getGbOrderDetail(@Query("orderNo") String orderNo);

	/**
	 * 获取商家结算信息详情
	 */
	@GET("api/settled/v1/info")
	Call<HttpBaseBean<SettledStatus>> getSettledStatusInfo();

	/**
	 * 提交商家结算信息
	 */
	@POST("api/settled/v1/submit_save")
	Call<HttpBaseBean<Object>> submitSettled(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 商家钱包数据
	 */
	@GET("api/finance/v1/wallet")
	Call<HttpBaseBean<Wallet>> getWalletInfo();

	/**
	 * 提现充值记录
	 */
	@POST("api/finance/v1/withdraw_recharge")
	Call<HttpBaseBean<WithDrawRecharge>> getWithdrawRechargeList(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 外卖财务记录
	 */
	@POST("api/finance/v1/wm")
	Call<HttpBaseBean<FinanceTakeOut>> getFinanceTakeOut(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 团购财务记录
	 */
	@POST("api/finance/v1/tg")
	Call<HttpBaseBean<FinanceGroupBuy>> getFinanceGroupBuy(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 消息列表
	 */
	@POST("api/msg/v1/list")
	Call<HttpBaseBean<MessageList>> getMessageList(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 获取提现方式
	 */
	@GET("api/finance/v1/deal_way")
	Call<HttpBaseBean<DealWay>> getDealWay();

	/**
	 * 获取绑定验证码
	 */
	@GET("api/finance/v1/send_sms")
	Call<HttpBaseBean<Object>> getBindCode(@Query("type") int type);

	/**
	 * 绑定收款方式
	 */
	@POST("api/finance/v1/bind")
	Call<HttpBaseBean<Object>> bindPayType(@Body ConcurrentHashMap<String, Object> params);


	/**
	 * 提现操作
	 */
	@POST("api/finance/v1/withdraw")
	Call<HttpBaseBean<Object>> withdraw(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 获取微信充值参数
	 */
	@GET("api/pay/v1/recharge_wx")
	Call<HttpBaseBean<WxPay>> getWeChatPay(@Query("money") double money);

	/**
	 * 获取支付宝充值参数
	 */
	@GET("api/pay/v1/recharge_ali")
	Call<HttpBaseBean<String>> getAliPay(@Query("money") double money);

	/**
	 * [店铺]满减优惠列表
	 */
	@POST("api/discount/v1/full_list")
	Call<HttpBaseBean<DiscountList>> getFullDiscount(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * [店铺]添加/编辑满减优惠
	 */
	@POST("api/discount/v1/full_edit")
	Call<HttpBaseBean<Object>> editFullDiscount(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * [店铺]删除满减优惠
	 */
	@GET("api/discount/v1/full_del")
	Call<HttpBaseBean<Object>> delFullDiscount(@Query("objId") int objId);

	/**
	 * 子账号数据
	 */
	@GET("api/son_account/v1/list")
	Call<HttpBaseBean<List<Login>>> getSubAccountData();

	/**
	 * 添加子账号
	 */
	@POST("api/son_account/v1/add")
	Call<HttpBaseBean<Object>> addSubAccountData(@Body ConcurrentHashMap<String, Object> params);

	/**
	 * 删除子账号
	 */
	@GET("api/son_account/v1/del")
	Call<HttpBaseBean<Object>> delSubAccountData(@Query("phone") String phone);

	/**
	 * 修改密码
	 */
	@POST("api/mine/v1/edit_password")
	Call<HttpBaseBean<Object>> requestUpdatePassword(@Body ConcurrentHashMap<String, Object> params);
}
