/*
 * Backs the "me" screens: each public method starts a repository call through a launch helper from
 * BaseWorkVM and delivers the result to its own CommonLiveData, which the UI observes. Most calls
 * pass userId.value and jwt.value from the base class. getMeData also copies profile fields into
 * Preference properties, so they remain readable outside the LiveData. The promotion-details list
 * and the withdrawal-record list share one page counter, currentPageNum, so a refresh call should
 * come before the matching load-more call. Two companion LiveData objects belong to the class
 * rather than to any instance, so every MeVM sees the same ones.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bravavan.farmer100k.common.base.livedata.OneShotLiveData
import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.ALiOssConfigRsp
import com.bravavan.farmer100k.me.data.CommonProblemRsp
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.MemberLevelRsp
import com.bravavan.farmer100k.me.data.PromotionDetailsRsp
import com.bravavan.farmer100k.me.data.TaskStatusRsp
import com.bravavan.farmer100k.me.data.UserInfoRsp
import com.bravavan.farmer100k.me.data.WithdrawalRecordRsp

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.Preference

class MeVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    var userInfo: UserInfoRsp? = null
    /**
     * Receives the full profile response from getMeData, or its failure message or exception.
     */
    val userData: CommonLiveData<UserInfoRsp> by lazy {
        CommonLiveData<UserInfoRsp>()
    }

    /**
     * Like the other Preference properties below, this holds a key and an empty default and is
     * written only by getMeData.
     */
    val phoneNumber: Preference<String> by lazy {
        Preference(
            "phone_number",
            ""
        )
    }

    val userRealName: Preference<String> by lazy {
        Preference(
            "user_real_name",
            ""
        )
    }

    val userInviteCode: Preference<String> by lazy {
        Preference(
            "user_invite_code",
            ""
        )
    }

    val userNickname: Preference<String> by lazy {
        Preference(
            "user_nickname",
            ""
        )
    }
    val userAutograph: Preference<String> by lazy {
        Preference(
            "user_autograph",
            ""
        )
    }
    /**
     * Defaults to "0", not an empty string, because getMeData stores the amount as text and falls
     * back to "0".
     */
    val userProfit: Preference<String> by lazy {
        Preference(
            "user_profit",
            "0"
        )
    }
    val userHead: Preference<String> by lazy {
        Preference(
            "user_head_url",
            ""
        )
    }

    /**
     * 获取个人信息
     */
    fun getMeData() {
        // Uses superLaunch with explicit success, failure and exception handlers, unlike the
        // shorter launch helpers further down.
        superLaunch(userData) {
            request {
                repository.getUserData(userId.value, jwt.value)
            }
            onSuccess { rsp ->
                phoneNumber.value = rsp?.mobile ?: ""
                userRealName.value = rsp?.name ?: ""
                userInviteCode.value = rsp?.invite_code ?: ""
                userNickname.value = rsp?.nickname ?: ""
                userAutograph.value = rsp?.autograph ?: ""
                userProfit.value = rsp?.amonut?.toString() ?: "0"
                userHead.value = rsp?.head ?: ""
                // Published after the preferences are written, so observers that read the
                // preferences see the new values.
                userData.value = rsp
            }
            onFailure {
                userData.setFailureMessage(it)
            }
            onException {
                userData.setException(it)
            }
        }
    }

    val commonProblemListData by lazy {
        CommonLiveData<List<CommonProblemRsp>>()
    }

    /**
     * 获取常见问题列表
     */
    fun getCommonProblemList() {
        superLaunchRequest(commonProblemListData) {
            repository.getCommonProblemList(
                userId.value,
                jwt.value
            )
        }
    }


    /**
     * 设置昵称
     */
    val nickNameData by lazy {
        CommonLiveData<Any>()
    }

    fun setNickName(
        tips: String,
        nickName: String,
        autograph: String
    ) {
        // superLaunchLoading also receives the tips text, unlike superLaunchRequest.
        superLaunchLoading(nickNameData, tips) {
            repository.setNickName(
                userId.value,
                jwt.value,
                nickName,
                autograph
            )
        }
    }

    /**
     * 获取推广详情列表
     */
    val promotionDetailsListData by lazy {
        CommonLiveData<PromotionDetailsRsp>()
    }

    /**
     * 当前加载页数
     */
    var currentPageNum = 1
    private fun getPromotionDetailsList(current_page: Int) {
        superLaunchRequest(promotionDetailsListData) {
            repository.getPromotionDetailsList(
                userId.value,
                jwt.value,
                current_page
            )
        }
    }

    /**
     * Resets the shared counter so that the next loadMorePromotionDetailsList asks for page 2.
     */
    fun refreshPromotionDetailsList() {
        currentPageNum = 1
        getPromotionDetailsList(1)
    }

    fun loadMorePromotionDetailsList() {
        // The counter is incremented before the request. Example: after a refresh sets it to 1,
        // the first load-more requests page 2, and a second load-more requests page 3.
        currentPageNum += 1
        getPromotionDetailsList(currentPageNum)
    }

    /**
     * 获取等级列表
     *
     */
    val myLevelData by lazy {
        CommonLiveData<List<MemberLevelRsp>>()
    }

    fun getLevelList(tips: String) {
        superLaunchLoading(myLevelData, tips) {
            // Unlike the other repository calls here, this one passes neither userId nor jwt.
            repository.getLevelList()
        }
    }

    /**
     * 商务合作
     */
    val businessData by lazy {
        CommonLiveData<Any>()
    }

    fun businessWork(
        tips: String,
        nickName: String,
        phone: String,
        idea: String
    ) {
        superLaunchLoading(businessData, tips) {
            repository.businessWork(
                userId.value,
                jwt.value,
                nickName,
                phone,
                idea
            )
        }
    }

    /**
     * 阿里云配置
     */
    val aliOssData by lazy {
        CommonLiveData<ALiOssConfigRsp>()
    }

    fun getAliOssConfig() {
        superLaunchRequest(aliOssData) {
            repository.getAliOssConfig(
                userId.value,
                jwt.value
            )
        }
    }

    /**
     * 上传头像
     */
    val uploadHeadData by lazy {
        CommonLiveData<Any>()
    }

    fun uploadUserHead(tips: String, head: String) {
        superLaunchLoading(uploadHeadData, tips) {
            // The head string goes to the repository unchanged; this method does not read or write
            // userHead.
            repository.uploadUserHead(userId.value, jwt.value, head)
        }
    }

    /**
     * 提现记录
     */
    val withdrawalRecordListData by lazy {
        CommonLiveData<WithdrawalRecordRsp>()
    }

    private fun getWithdrawalRecordList(currentPage: Int) {
        superLaunchRequest(withdrawalRecordListData) {
            repository.getWithdrawalRecordList(
                userId.value,
                jwt.value,
                currentPage
            )
        }
    }

    fun refreshWithdrawalRecordList() {
        // Writes the same currentPageNum as the promotion list. If a promotion load-more leaves it
        // at 3, a withdrawal load-more without this refresh first would request page 4.
        currentPageNum = 1
        getWithdrawalRecordList(1)
    }

    fun loadMoreWithdrawalRecordList() {
        currentPageNum += 1
        getWithdrawalRecordList(currentPageNum)
    }

    /**
     * 完成任务动态
     */
    val taskStatusData by lazy {
        CommonLiveData<TaskStatusRsp>()
    }

    fun getTaskStatus() {
        superLaunchRequest(taskStatusData) {
            repository.getTaskStatus(
                userId.value,
                jwt.value
            )
        }
    }


    /**
     * Each lazy value here is created once for the class, so all MeVM instances and their
     * observers share it.
     */
    companion object {

        /**
         * 更新用户数据通知
         */
        val updateUserInfo by lazy {
            MutableLiveData<Int>()
        }

        val entryFarmsList by lazy { OneShotLiveData<Int>() }
    }
}
