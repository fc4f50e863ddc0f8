/*
 * Declares the server calls as suspending Retrofit functions, so each one runs without blocking
 * its caller and either returns a decoded BaseResponse or throws, as Retrofit does for a non-2xx
 * status or a failed connection. When the Retrofit instance uses CustomGsonConverterFactory,
 * params is filled only for the success code and is null for any other code, lists included, so
 * code has to be read before params. Calls made for a signed-in user pass user_id and token as
 * form fields on each request; none uses a header. Retrofit drops a nullable parameter from the
 * request when its value is null.
 */
package com.bravavan.farmer100k.common.http.api

import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.bravavan.farmer100k.account.data.RegisterRsp
import com.bravavan.farmer100k.farmer.data.AdoptedOrderDetailsRsp
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.bravavan.farmer100k.farmer.data.FarmsDetailsRsp
import com.bravavan.farmer100k.home.data.BonusListRsp
import com.bravavan.farmer100k.home.data.FarmerTotalRecordRsp
import com.bravavan.farmer100k.home.data.Farms100KInfoRsp
import com.bravavan.farmer100k.home.data.FarmsLiveInfoRsp
import com.bravavan.farmer100k.home.data.FarmsVRInfoRsp
import com.bravavan.farmer100k.home.data.IndexData
import com.bravavan.farmer100k.home.data.NewListRsp
import com.bravavan.farmer100k.home.data.OneProductDetailsRsp
import com.bravavan.farmer100k.home.data.SignInActionRsp
import com.bravavan.farmer100k.home.data.SignInRsp
import com.bravavan.farmer100k.home.data.StarEntryDetailsRsp
import com.bravavan.farmer100k.home.data.WeekRewardRsp
import com.bravavan.farmer100k.me.data.ALiOssConfigRsp
import com.bravavan.farmer100k.me.data.AgreementRsp
import com.bravavan.farmer100k.me.data.BeanListRsp
import com.bravavan.farmer100k.me.data.CommonProblemRsp
import com.bravavan.farmer100k.me.data.IsCertificationRsp
import com.bravavan.farmer100k.me.data.MemberLevelRsp
import com.bravavan.farmer100k.me.data.MyWalletRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesDetailsRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesListRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesTypeRsp
import com.bravavan.farmer100k.me.data.PromotionDetailsRsp
import com.bravavan.farmer100k.me.data.PromotionPosterListRsp
import com.bravavan.farmer100k.me.data.RechargeOrderRsp
import com.bravavan.farmer100k.me.data.StoreOrderListRsp
import com.bravavan.farmer100k.me.data.TaskStatusRsp
import com.bravavan.farmer100k.me.data.UpdateApkRsp
import com.bravavan.farmer100k.me.data.UserBankCardInfoRsp
import com.bravavan.farmer100k.me.data.UserInfoRsp
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.bravavan.farmer100k.me.data.WithdrawalRecordRsp
import com.bravavan.farmer100k.store.data.AdoptGoodsDetailsList
import com.bravavan.farmer100k.store.data.AdoptedPlaceOrderDetail
import com.bravavan.farmer100k.store.data.CreateOrderRsp
import com.bravavan.farmer100k.store.data.GoodsDetailsList
import com.bravavan.farmer100k.store.data.IsSetPwdRsp
import com.bravavan.farmer100k.store.data.MyAddressRsp
import com.bravavan.farmer100k.store.data.PlaceOrderDetail
import com.bravavan.farmer100k.store.data.RetailGoodsDetail
import com.bravavan.farmer100k.store.data.SKUDetailResult
import com.bravavan.farmer100k.store.data.ShopCartRsp
import com.bravavan.farmer100k.store.data.StoreSort
import com.bravavan.farmer100k.store.data.WechatPayStatus
import common.base.annotation.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's server API. Reads of the catalogue that need no login are GETs with query
 * parameters; everything else is a form POST. Every answer is the {code, msg, params} envelope.
 */
@BaseUrl("https://api.farm.example")
interface ApiService {
    /**
     * Takes no user_id or token, unlike the calls below that act for a signed-in user, and answers
     * with RegisterRsp, the same type login returns; type goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/register")
    suspend fun register(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("code") code: String,
        @Field("invite") invite: String
    ): BaseResponse<RegisterRsp>

    /**
     * ticket and randstr are the two values of the captcha answer that TencentCodeDialog hands
     * over as one JSON string, so the caller has to split that JSON into these fields. The params
     * type is Any, so on success params is Gson's untyped form (a map, list, Double or String) and
     * carries no typed data.
     */
    @FormUrlEncoded
    @POST("api/getSmsCode")
    suspend fun getSmsCode(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("mobile_sign") mobile_sign: String,
        @Field("ticket") ticket: String,
        @Field("randstr") randstr: String
    ): BaseResponse<Any>

    /**
     * Carries both code and password as well as the captcha pair; every field is non-null, so all
     * six always appear in the form body, whatever type is.
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("ticket") ticket: String,
        @Field("randstr") randstr: String
    ): BaseResponse<RegisterRsp>

    /**
     * current_page is sent as decimal text; the interface sets no page size, so how many orders a
     * page holds is up to the server.
     */
    @FormUrlEncoded
    @POST("api/getAdoptedOrderList")
    suspend fun getAdoptedOrderList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<AdoptedOrderListRsp>

    /**
     * Reads one order by order_id with the same three fields that cancelAdoptedOrder sends; only
     * the path and the decoded type differ.
     */
    @FormUrlEncoded
    @POST("api/getAdoptedOrderDetail")
    suspend fun getAdoptedOrderDetail(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_id") order_id: String
    ): BaseResponse<AdoptedOrderDetailsRsp>

    @FormUrlEncoded
    @POST("api/cancelAdoptedOrder")
    suspend fun cancelAdoptedOrder(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_id") order_id: String
    ): BaseResponse<Any>

    /**
     * A GET with farmsId in the query string and no login fields; getFarmsLiveDetails further down
     * takes the same key and answers with the same FarmsDetailsRsp type.
     */
    @GET("api/getFarmsDetails")
    suspend fun getFarmsDetails(
        @Query("farmsId") farmsId: String
    ): BaseResponse<FarmsDetailsRsp>

    /**
     * Like the other parameterless GETs here, the request is the same for every user, since no
     * user_id or token is sent.
     */
    @GET("api/getIndexData")
    suspend fun getIndexData(): BaseResponse<IndexData>

    @GET("api/getFarmerTotalRecord")
    suspend fun getFarmerTotalRecord(): BaseResponse<FarmerTotalRecordRsp>

    /**
     * type and current_page both go in the query string as decimal text; no login fields are sent,
     * so the request does not depend on who asks.
     */
    @GET("api/getBonusList")
    suspend fun getBonusList(
        @Query("type") type: Int,
        @Query("current_page") current_page: Int
    ): BaseResponse<BonusListRsp>

    @FormUrlEncoded
    @POST("api/getSignData")
    suspend fun getSignData(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<SignInRsp>

    /**
     * Sends the same two fields as getSignData; the two differ only in path and in the response
     * type they decode.
     */
    @FormUrlEncoded
    @POST("api/signInAction")
    suspend fun signInAction(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<SignInActionRsp>

    /**
     * params is declared as a list, yet with the envelope converter a failure code leaves it null
     * rather than empty.
     */
    @GET("api/getOneProductList")
    suspend fun getOneProductList(): BaseResponse<List<OneProductDetailsRsp>>

    @GET("api/getStarList")
    suspend fun getStarList(): BaseResponse<List<StarEntryDetailsRsp>>

    @GET("api/get100KFarmsInfo")
    suspend fun get100KFarmsInfo(): BaseResponse<Farms100KInfoRsp>

    /**
     * type here is a query parameter, unlike the form field of the same name in the POST calls.
     */
    @GET("api/getFarmsLive")
    suspend fun getFarmsLive(@Query("type") type: Int): BaseResponse<List<FarmsLiveInfoRsp>>

    @GET("api/getFarmsLiveDetails")
    suspend fun getFarmsLiveDetails(
        @Query("farmsId") farmsId: String
    ): BaseResponse<FarmsDetailsRsp>

    @GET("api/getFarmsVRList")
    suspend fun getFarmsVRList(): BaseResponse<List<FarmsVRInfoRsp>>

    @FormUrlEncoded
    @POST("api/getWalletRewardList")
    suspend fun getWalletRewardList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<WeekRewardRsp>

    /**
     * Gson builds NewListRsp through the no-argument constructor Kotlin generates because every
     * field has a default, so a page missing data keeps the empty list; an explicit null in the
     * JSON still overwrites it.
     */
    @GET("api/getNewList")
    suspend fun getNewList(
        @Query("current_page") current_page: Int
    ): BaseResponse<NewListRsp>

    @FormUrlEncoded
    @POST("api/applyFarmer")
    suspend fun applyFarmer(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getUserData")
    suspend fun getUserData(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<UserInfoRsp>

    /**
     * order_status goes out as the caller's text unchanged, while current_page is an Int sent as
     * decimal text.
     */
    @FormUrlEncoded
    @POST("api/getStoreOrderList")
    suspend fun getStoreOrderList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_status") order_status: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<StoreOrderListRsp>

    /**
     * cancelOrder, deleteOrder and sureOrder send the same three fields and differ only in path;
     * their untyped params mean success shows only in code.
     */
    @FormUrlEncoded
    @POST("api/cancelOrder")
    suspend fun cancelOrder(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_id") order_id: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/deleteOrder")
    suspend fun deleteOrder(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_id") order_id: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/sureOrder")
    suspend fun sureOrder(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("order_id") order_id: String
    ): BaseResponse<Any>

    /**
     * The type_id that getPromotionArticlesList takes is a String, while
     * getPromotionArticlesDetails takes article_id as an Int.
     */
    @FormUrlEncoded
    @POST("api/getPromotionArticlesType")
    suspend fun getPromotionArticlesType(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<List<PromotionArticlesTypeRsp>>

    @FormUrlEncoded
    @POST("api/getPromotionArticlesList")
    suspend fun getPromotionArticlesList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("type_id") type_id: String
    ): BaseResponse<List<PromotionArticlesListRsp>>

    @FormUrlEncoded
    @POST("api/getPromotionPosterList")
    suspend fun getPromotionPosterList(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<List<PromotionPosterListRsp>>

    @FormUrlEncoded
    @POST("api/getPromotionArticlesDetails")
    suspend fun getPromotionArticlesDetails(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("article_id") article_id: Int
    ): BaseResponse<PromotionArticlesDetailsRsp>

    @FormUrlEncoded
    @POST("api/getMyWallet")
    suspend fun getMyWallet(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<MyWalletRsp>

    /**
     * money is an Int, so only whole numbers can be sent.
     */
    @FormUrlEncoded
    @POST("api/getRechargeOrder")
    suspend fun getRechargeOrder(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("money") money: Int
    ): BaseResponse<RechargeOrderRsp>

    /**
     * Every string field is nullable, and Retrofit leaves a field out of the form body when its
     * value is null, so a call with no pay_psd sends no pay_psd key at all rather than an empty
     * one. adoptedPayOrder takes the same five fields.
     */
    @FormUrlEncoded
    @POST("api/payOrder")
    suspend fun payOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("type") type: Int,
        @Field("order_id") order_id: String?,
        @Field("pay_psd") pay_psd: String?
    ): BaseResponse<Any>

    /**
     * All seven fields are non-null and so always sent, including both passwd and code, whatever
     * type is.
     */
    @FormUrlEncoded
    @POST("api/changeLoginPwd")
    suspend fun changeLoginPwd(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("type") type: Int,
        @Field("new_passwd") new_passwd: String,
        @Field("confirm_passwd") confirm_passwd: String,
        @Field("passwd") passwd: String,
        @Field("code") code: String
    ): BaseResponse<Any>

    /**
     * ticket and randstr are nullable and are dropped from the form when null, while the other six
     * fields are always sent.
     */
    @FormUrlEncoded
    @POST("api/certification")
    suspend fun certification(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("name") name: String,
        @Field("card") card: String,
        @Field("bank") bank: String,
        @Field("passwd") passwd: String,
        @Field("ticket") ticket: String?,
        @Field("randstr") randstr: String?
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/changePayPwd")
    suspend fun changePayPwd(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("passwd") passwd: String,
        @Field("confirm_passwd") confirm_passwd: String,
        @Field("code") code: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/isCertification")
    suspend fun isCertification(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<IsCertificationRsp>

    /**
     * Sends bank_no and bank_sub_branch; updateBankCardInfo sends the same two plus bank_id, and
     * deleteBankCardInfo needs only bank_id.
     */
    @FormUrlEncoded
    @POST("api/addBankCard")
    suspend fun addBankCard(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("bank_no") bank_no: String,
        @Field("bank_sub_branch") bank_sub_branch: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getBankCardInfo")
    suspend fun getBankCardInfo(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<UserBankCardInfoRsp>

    @GET("api/getAgreement")
    suspend fun getAgreement(): BaseResponse<AgreementRsp>

    @POST("api/versionUpdate")
    suspend fun versionUpdate(): BaseResponse<UpdateApkRsp>

    @FormUrlEncoded
    @POST("api/updateBankCardInfo")
    suspend fun updateBankCardInfo(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("bank_id") bank_id: String,
        @Field("bank_no") bank_no: String,
        @Field("bank_sub_branch") bank_sub_branch: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/deleteBankCardInfo")
    suspend fun deleteBankCardInfo(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("bank_id") bank_id: String
    ): BaseResponse<Any>

    /**
     * amount is a String, so its format, decimals included, is whatever the caller writes; bank_id
     * is the same field the bank card calls use.
     */
    @FormUrlEncoded
    @POST("api/userWithdraw")
    suspend fun userWithdraw(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("amount") amount: String,
        @Field("pay_passwd") pay_passwd: String,
        @Field("bank_id") bank_id: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getWalletDetailsList")
    suspend fun getWalletDetailsList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<WalletDetailsRsp>

    /**
     * Answers with WalletDetailsRsp.Details, the nested type of getWalletDetailsList's response,
     * instead of a type of its own.
     */
    @FormUrlEncoded
    @POST("api/getBillDetails")
    suspend fun getBillDetails(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("id") id: String
    ): BaseResponse<WalletDetailsRsp.Details>

    @FormUrlEncoded
    @POST("api/getBeanList")
    suspend fun getBeanList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("type") type: Int,
        @Field("current_page") current_page: Int
    ): BaseResponse<BeanListRsp>

    @FormUrlEncoded
    @POST("api/getCommonProblemList")
    suspend fun getCommonProblemList(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<List<CommonProblemRsp>>

    /**
     * nickname and autograph are both required, so a caller changing one still has to supply the
     * other; businessWork sends the same pair plus idea.
     */
    @FormUrlEncoded
    @POST("api/setNickName")
    suspend fun setNickName(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("nickname") nickname: String,
        @Field("autograph") autograph: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getPromotionDetailsList")
    suspend fun getPromotionDetailsList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<PromotionDetailsRsp>

    @GET("api/getLevelList")
    suspend fun getLevelList(): BaseResponse<List<MemberLevelRsp>>

    @FormUrlEncoded
    @POST("api/businessWork")
    suspend fun businessWork(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("nickname") nickname: String,
        @Field("autograph") autograph: String,
        @Field("idea") idea: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getAliOssConfig")
    suspend fun getAliOssConfig(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<ALiOssConfigRsp>

    /**
     * head is a plain form string, not a multipart file, so this call carries no image bytes, only
     * the text the caller passes.
     */
    @FormUrlEncoded
    @POST("api/uploadUserHead")
    suspend fun uploadUserHead(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("head") head: String
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getWithdrawalRecordList")
    suspend fun getWithdrawalRecordList(
        @Field("user_id") user_id: String,
        @Field("token") token: String,
        @Field("current_page") current_page: Int
    ): BaseResponse<WithdrawalRecordRsp>

    @FormUrlEncoded
    @POST("api/getTaskStatus")
    suspend fun getTaskStatus(
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): BaseResponse<TaskStatusRsp>

    /**
     * product_type is nullable; Retrofit omits a query parameter whose value is null, so null asks
     * without the parameter instead of sending an empty one.
     */
    @GET("api/getStoreSort")
    suspend fun getStoreSort(
        @Query("product_type") product_type: String?
    ): BaseResponse<List<StoreSort>>

    /**
     * type_id follows the same null rule as above; getAdoptGoodsDetailsList takes the same two
     * parameters but decodes into its own type.
     */
    @GET("api/getGoodsDetailsList")
    suspend fun getGoodsDetailsList(
        @Query("type_id") type_id: String?,
        @Query("current_page") current_page: Int
    ): BaseResponse<GoodsDetailsList>

    @GET("api/getAdoptGoodsDetailsList")
    suspend fun getAdoptGoodsDetailsList(
        @Query("type_id") type_id: String?,
        @Query("current_page") current_page: Int
    ): BaseResponse<AdoptGoodsDetailsList>

    /**
     * getAdoptedGoodsDetail below takes the same productId query and decodes into the same
     * RetailGoodsDetail type.
     */
    @GET("api/getRetailGoodsDetail")
    suspend fun getRetailGoodsDetail(
        @Query("productId") productId: String?
    ): BaseResponse<RetailGoodsDetail>

    /**
     * placeOrder and createOrder send the same goods_info string; the adopted pair further down
     * repeats this shape.
     */
    @FormUrlEncoded
    @POST("api/placeOrder")
    suspend fun placeOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("goods_info") goods_info: String?
    ): BaseResponse<PlaceOrderDetail>

    /**
     * Adds address_id and is_cart to placeOrder's fields; is_cart is an Int and so always sent,
     * and adoptedCreateOrder has no such field.
     */
    @FormUrlEncoded
    @POST("api/createOrder")
    suspend fun createOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("goods_info") goods_info: String?,
        @Field("address_id") address_id: String?,
        @Field("is_cart") is_cart: Int
    ): BaseResponse<CreateOrderRsp>

    /**
     * type is an Int and always sent, while the user fields, being nullable, are omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("api/isSetPwd")
    suspend fun isSetPwd(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("type") type: Int
    ): BaseResponse<IsSetPwdRsp>

    @FormUrlEncoded
    @POST("api/getMyAddressList")
    suspend fun getMyAddressList(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?
    ): BaseResponse<List<MyAddressRsp>>

    /**
     * is_default is a String, not a Boolean, so whatever text the caller gives is sent as is;
     * every field is nullable and dropped from the form when null.
     */
    @FormUrlEncoded
    @POST("api/addAddressInfo")
    suspend fun addAddressInfo(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("name") name: String?,
        @Field("mobile") mobile: String?,
        @Field("province") province: String?,
        @Field("city") city: String?,
        @Field("area") area: String?,
        @Field("address") address: String?,
        @Field("is_default") is_default: String?
    ): BaseResponse<Any>

    /**
     * Same nine fields as addAddressInfo plus address_id, the one field deleteAddressInfo needs
     * besides the user fields.
     */
    @FormUrlEncoded
    @POST("api/updateAddressInfo")
    suspend fun updateAddressInfo(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("name") name: String?,
        @Field("mobile") mobile: String?,
        @Field("province") province: String?,
        @Field("city") city: String?,
        @Field("area") area: String?,
        @Field("address") address: String?,
        @Field("is_default") is_default: String?,
        @Field("address_id") address_id: String?
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/deleteAddressInfo")
    suspend fun deleteAddressInfo(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("address_id") address_id: String?
    ): BaseResponse<Any>

    @GET("api/getAdoptedGoodsDetail")
    suspend fun getAdoptedGoodsDetail(
        @Query("productId") productId: String?
    ): BaseResponse<RetailGoodsDetail>

    @FormUrlEncoded
    @POST("api/adoptedPlaceOrder")
    suspend fun adoptedPlaceOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("goods_info") goods_info: String?
    ): BaseResponse<AdoptedPlaceOrderDetail>

    @FormUrlEncoded
    @POST("api/adoptedCreateOrder")
    suspend fun adoptedCreateOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("goods_info") goods_info: String?,
        @Field("address_id") address_id: String?
    ): BaseResponse<CreateOrderRsp>

    @FormUrlEncoded
    @POST("api/adoptedPayOrder")
    suspend fun adoptedPayOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("type") type: Int,
        @Field("order_id") order_id: String?,
        @Field("pay_psd") pay_psd: String?
    ): BaseResponse<Any>

    @FormUrlEncoded
    @POST("api/getShopCartList")
    suspend fun getShopCartList(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?
    ): BaseResponse<List<ShopCartRsp>>

    /**
     * productNum is an Int and always sent; productId and systemSku may be null and are then left
     * out.
     */
    @FormUrlEncoded
    @POST("api/addGood2ShopCart")
    suspend fun addGood2ShopCart(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("productId") productId: String?,
        @Field("systemSku") systemSku: String?,
        @Field("productNum") productNum: Int
    ): BaseResponse<Any>

    /**
     * Takes cart_id, not the productId and systemSku that addGood2ShopCart sends.
     */
    @FormUrlEncoded
    @POST("api/deleteGood2ShopCart")
    suspend fun deleteGood2ShopCart(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("cart_id") cart_id: String?
    ): BaseResponse<Any>

    /**
     * Takes the same order_id field as payOrder and decodes the answer into WechatPayStatus.
     */
    @FormUrlEncoded
    @POST("api/queryWechatOrder")
    suspend fun queryWechatOrder(
        @Field("user_id") user_id: String?,
        @Field("token") token: String?,
        @Field("order_id") order_id: String?
    ): BaseResponse<WechatPayStatus>

    /**
     * productId goes in the query string and, being nullable, is left out when null.
     */
    @GET("api/getSkuSpecs")
    suspend fun getSkuSpecs(
        @Query("productId") productId: String?
    ): BaseResponse<SKUDetailResult>
}
