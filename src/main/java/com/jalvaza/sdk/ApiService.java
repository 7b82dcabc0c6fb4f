/*
 * Declares the SDK's HTTP calls for Retrofit, which builds an implementation whose methods return
 * RxJava Observables that send the request when subscribed. All calls except getActionDetail wrap
 * their answer in BaseModel, whose code BaseObserver or RequestCallback checks before the data is
 * used. POSTs are form-encoded with fields taken from a map. GETs take either one named query
 * parameter or a map of them.
 */
package com.jalvaza.sdk;

import com.jalvaza.sdk.mvp.model.BaseModel;
import com.jalvaza.sdk.mvp.model.InitialInfo;
import com.jalvaza.sdk.mvp.model.account.FindAccountResult;
import com.jalvaza.sdk.mvp.model.gift.GiftItemData;
import com.jalvaza.sdk.mvp.model.home.RebateBean;
import com.jalvaza.sdk.mvp.model.home.ServerItemBean;
import com.jalvaza.sdk.mvp.model.message.LeWanMessage;
import com.jalvaza.sdk.mvp.model.message.MessageChat;
import com.jalvaza.sdk.mvp.model.pay.AliPayOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.WeChatOrderInfo;
import com.jalvaza.sdk.mvp.model.pay.record.CostRecordInfo;
import com.jalvaza.sdk.mvp.model.service.ServiceTypeMainBean;
import com.jalvaza.sdk.mvp.model.strategy.NoticeBean;
import com.jalvaza.sdk.mvp.model.strategy.StrategyItemBean;
import com.jalvaza.sdk.mvp.model.user.UserInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The SDK's server calls. Paths are relative to the host of the presenter method that builds the
 * service: user host (sdk/...), stat host (stat/...) or game host (game/...).
 */
public interface ApiService {

    // ---- user host ----

    @GET("sdk/init")
    Observable<BaseModel<InitialInfo>> getInitialInfo();

    /**
     * Each map entry becomes one form field; the caller decides which keys are sent.
     */
    @FormUrlEncoded
    @POST("sdk/sms/send")
    Observable<BaseModel<String>> sendSmsCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/sms/check")
    Observable<BaseModel<String>> checkSmsCode(@FieldMap Map<String, String> params);

    /**
     * Login and register both answer with the signed-in user's UserInfo.
     */
    @FormUrlEncoded
    @POST("sdk/user/login")
    Observable<BaseModel<UserInfo>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/user/register")
    Observable<BaseModel<UserInfo>> register(@FieldMap Map<String, String> params);

    /** A free account name for quick registration. */
    @GET("sdk/user/info")
    Observable<BaseModel<UserInfo>> getUserInfo();

    @FormUrlEncoded
    @POST("sdk/user/password/reset")
    Observable<BaseModel<UserInfo>> resetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/user/password/change")
    Observable<BaseModel<UserInfo>> changePassword(@FieldMap Map<String, String> params);

    /**
     * A bare BaseModel has no data type, so only the code and message of the answer are usable.
     */
    @FormUrlEncoded
    @POST("sdk/user/mobile/bind")
    Observable<BaseModel> bindMobile(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sdk/user/mobile/unbind")
    Observable<BaseModel> unbindMobile(@FieldMap Map<String, String> params);

    /** Real-name authentication. */
    @FormUrlEncoded
    @POST("sdk/user/authentication")
    Observable<BaseModel> submitAuthentication(@FieldMap Map<String, String> params);

    /**
     * QueryMap: each entry is appended to the URL as a query parameter instead of being sent in a
     * body.
     */
    @GET("sdk/account/find/mobile")
    Observable<BaseModel<FindAccountResult>> findAccountByMobile(@QueryMap Map<String, String> params);

    /**
     * Same shape and result type as findAccountByMobile; only the path differs.
     */
    @GET("sdk/account/find/recharge")
    Observable<BaseModel<FindAccountResult>> findAccountByRechargeRecord(@QueryMap Map<String, String> params);

    @GET("sdk/message/list")
    Observable<BaseModel<List<LeWanMessage>>> getMessages();

    @FormUrlEncoded
    @POST("sdk/message/read")
    Observable<BaseModel<String>> markMessageRead(@FieldMap Map<String, String> params);

    @GET("sdk/message/chats")
    Observable<BaseModel<List<MessageChat>>> getChats(@QueryMap Map<String, String> params);

    /**
     * Answers with a single MessageChat, the same type getChats returns a list of.
     */
    @FormUrlEncoded
    @POST("sdk/message/chats/send")
    Observable<BaseModel<MessageChat>> sendChat(@FieldMap Map<String, String> params);

    @GET("sdk/rebate")
    Observable<BaseModel<RebateBean>> getRebateInfo(@Query("resource_id") String resourceId);

    @GET("sdk/service")
    Observable<BaseModel<ServiceTypeMainBean>> getServiceTypes();

    /**
     * page is sent as text; game and LeCoin records share CostRecordInfo, which
     * CostAndRechargeLeCoinAdapter shows with requestType 0 or 1.
     */
    @GET("sdk/pay/records/game")
    Observable<BaseModel<List<CostRecordInfo>>> getGameRechargeRecords(@Query("page") String page);

    @GET("sdk/pay/records/lecoin")
    Observable<BaseModel<List<CostRecordInfo>>> getLeCoinRechargeRecords(@Query("page") String page);

    /** Order params: amount, cp_orderid, ext, notify_url, order_type ("0" game pay, "1" LeCoin recharge). */
    @FormUrlEncoded
    @POST("sdk/pay/order/alipay")
    Observable<BaseModel<AliPayOrderInfo>> createAliPayOrder(@FieldMap Map<String, String> params);

    /**
     * Takes the same form-field map shape as createAliPayOrder but answers with WeChatOrderInfo.
     */
    @FormUrlEncoded
    @POST("sdk/pay/order/wechat")
    Observable<BaseModel<WeChatOrderInfo>> createWeChatOrder(@FieldMap Map<String, String> params);

    /** Pays from the LeCoin balance; answers the user with the new balance. */
    @FormUrlEncoded
    @POST("sdk/pay/order/lecoin")
    Observable<BaseModel<UserInfo>> payByLeCoin(@FieldMap Map<String, String> params);

    /** Checks an order with the server: when it is paid, the user with the new balance; an error otherwise. */
    @GET("sdk/pay/order/state")
    Observable<BaseModel<UserInfo>> getOrderState(@Query("orderid") String orderId);

    // ---- stat host ----

    @GET("stat/first_use")
    Observable<BaseModel> reportFirstUse();

    // ---- game host ----

    @GET("game/gift/list")
    Observable<BaseModel<List<GiftItemData>>> getAllGiftList(@QueryMap Map<String, String> params);

    /**
     * Both gift lists return GiftItemData, whose code GiftListAdapter shows only when it is
     * non-empty.
     */
    @GET("game/gift/mine")
    Observable<BaseModel<List<GiftItemData>>> getMyGiftList(@QueryMap Map<String, String> params);

    /**
     * claimGift and washGift each answer with the single affected gift, not a list.
     */
    @FormUrlEncoded
    @POST("game/gift/claim")
    Observable<BaseModel<GiftItemData>> claimGift(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("game/gift/wash")
    Observable<BaseModel<GiftItemData>> washGift(@FieldMap Map<String, String> params);

    @GET("game/server/list")
    Observable<BaseModel<List<ServerItemBean>>> getOpenServerList(@QueryMap Map<String, String> params);

    /**
     * One resource_id query, like getRebateInfo; answers with one NoticeBean rather than a list.
     */
    @GET("game/notice")
    Observable<BaseModel<NoticeBean>> getNoticeAfterLogin(@Query("resource_id") String resourceId);

    @GET("game/strategy/list")
    Observable<BaseModel<List<StrategyItemBean>>> getStrategyList(@QueryMap Map<String, String> params);

    /**
     * Returns the raw ResponseBody, so no BaseModel code is checked and the caller reads the body
     * itself.
     */
    @GET("game/strategy/detail")
    Observable<ResponseBody> getActionDetail(@Query("id") String actionId);
}
