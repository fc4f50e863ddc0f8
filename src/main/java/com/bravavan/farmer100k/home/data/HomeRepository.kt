/*
 * Gathers the home, sign-in, reward, news, live, VR and farmer-application network calls behind
 * one class. Each method is a suspend function that forwards its arguments, unchanged and in the
 * same order, to the matching call on ServiceFactory.apiService. It returns that BaseResponse as
 * is. The class keeps no state of its own and does no caching, retrying or error handling, so any
 * exception from the service call reaches the caller.
 */
package com.bravavan.farmer100k.home.data

import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.common.http.data.BaseResponse
import com.bravavan.farmer100k.farmer.data.FarmsDetailsRsp

/**
 * Has no fields or constructor arguments, so separate instances behave the same.
 */
class HomeRepository {

    /**
     * Like every method here, it can only be called from a coroutine or another suspend function.
     */
    suspend fun getIndexData(): BaseResponse<IndexData> {
        // The wrapper is not unwrapped here, so callers read the IndexData out of the BaseResponse
        // themselves.
        return ServiceFactory.apiService.getIndexData()
    }

    /**
     * 个人中心
     */
    suspend fun getFarmerTotalRecord(): BaseResponse<FarmerTotalRecordRsp> {
        return ServiceFactory.apiService.getFarmerTotalRecord()
    }

    /**
     * 奖励
     */
    suspend fun getBonusList(type:Int, current_page: Int): BaseResponse<BonusListRsp> {
        // Both type and current_page go to the service unchecked, so the range of valid values is
        // decided server-side.
        return ServiceFactory.apiService.getBonusList(type ,current_page)
    }

    /**
     * 查询签到列表（日签、周签、月签）
     */
    suspend fun getSignData(user_id: String, token : String): BaseResponse<SignInRsp> {
        // The caller supplies user_id and token on each call, since the repository stores no
        // session.
        return ServiceFactory.apiService.getSignData(user_id , token)
    }

    /**
     * 日签到、周签到、月签到
     */
    suspend fun signInAction(user_id: String, token : String): BaseResponse<SignInActionRsp> {
        return ServiceFactory.apiService.signInAction(user_id , token)
    }

    /**
     *  获取一元购商品
     */
    suspend fun getOneProductList(): BaseResponse<List<OneProductDetailsRsp>> {
        return ServiceFactory.apiService.getOneProductList()
    }

    /**
     *  今日分红榜
     */
    suspend fun getStarList(): BaseResponse<List<StarEntryDetailsRsp>> {
        return ServiceFactory.apiService.getStarList()
    }

    /**
     * 10W计划100k农场信息
     */
    suspend fun get100KFarmsInfo(): BaseResponse<Farms100KInfoRsp> {
        return ServiceFactory.apiService.get100KFarmsInfo()
    }

    /**
     * 直播接口
     */
    suspend fun getFarmsLive(type: Int): BaseResponse<List<FarmsLiveInfoRsp>> {
        return ServiceFactory.apiService.getFarmsLive(type)
    }

    /**
     * 直播详情接口
     */
    suspend fun getFarmsLiveDetails(farmsId: String): BaseResponse<FarmsDetailsRsp> {
        // Returns FarmsDetailsRsp from the farmer.data package rather than a home.data type, so
        // changes to that class affect this call.
        return ServiceFactory.apiService.getFarmsLiveDetails(farmsId)
    }

    /**
     * VR看房接口
     */
    suspend fun getFarmsVRList(): BaseResponse<List<FarmsVRInfoRsp>> {
        return ServiceFactory.apiService.getFarmsVRList()
    }

    /**
     * 激励奖
     */
    suspend fun getWalletRewardList(user_id: String, token : String, current_page : Int): BaseResponse<WeekRewardRsp> {
        // The service receives the arguments in the order user_id, token, current_page.
        return ServiceFactory.apiService.getWalletRewardList(user_id , token , current_page)
    }

    /**
     * 资讯
     */
    suspend fun getNewList(current_page : Int): BaseResponse<NewListRsp> {
        return ServiceFactory.apiService.getNewList(current_page)
    }

    /**
     * 申请
     */
    suspend fun applyFarmer(user_id: String, token : String): BaseResponse<Any> {
        // The payload is typed Any; only the BaseResponse wrapper is typed.
        return ServiceFactory.apiService.applyFarmer(user_id , token)
    }
}
