/*
 * Exposes the app's "me" section server calls (profile, orders, wallet, bank cards, promotion
 * content, passwords and certification) as suspend functions. Each method hands its arguments
 * unchanged, in the same order, to the matching function on ServiceFactory.apiService and returns
 * that call's BaseResponse. The class holds no fields, so instances share nothing and calls can be
 * made in any order. Nothing here catches errors, so any exception from the service call reaches
 * the calling coroutine.
 */
package com.bravavan.farmer100k.me.data

import com.bravavan.farmer100k.common.http.api.ServiceFactory
import com.bravavan.farmer100k.common.http.data.BaseResponse

/**
 * Stateless pass-through; every method must be called from a coroutine or another suspend function
 * because all of them are declared suspend.
 */
class MeRepository {
    suspend fun getUserData(user_id: String, token: String): BaseResponse<UserInfoRsp> {
        // user_id goes first and token second, the same order used by every authenticated call in
        // this class.
        return ServiceFactory.apiService.getUserData(user_id, token)
    }

    /**
     * 获取我的订单列表
     */
    suspend fun getStoreOrderList(
        user_id: String,
        token: String,
        order_status: String,
        current_page: Int
    ): BaseResponse<StoreOrderListRsp> {
        // order_status is forwarded as raw text with no checks, and current_page is sent as given,
        // so the caller tracks which page comes next.
        return ServiceFactory.apiService.getStoreOrderList(
            user_id,
            token,
            order_status,
            current_page
        )
    }

    /**
     * 取消订单
     */
    suspend fun cancelOrder(
        user_id: String,
        token: String,
        order_id: String
    ): BaseResponse<Any> {
        // The order is identified only by order_id; any rule about which orders may be cancelled
        // is not checked here.
        return ServiceFactory.apiService.cancelOrder(user_id, token, order_id)
    }

    /**
     * 删除订单
     */
    suspend fun deleteOrder(
        user_id: String,
        token: String,
        order_id: String
    ): BaseResponse<Any> {
        // The result type is BaseResponse<Any>, so callers can only rely on the response wrapper,
        // not on a typed payload.
        return ServiceFactory.apiService.deleteOrder(user_id, token, order_id)
    }

    /**
     * 确认收货
     */
    suspend fun sureOrder(
        user_id: String,
        token: String,
        order_id: String
    ): BaseResponse<Any> {
        // Same three-argument shape as cancelOrder and deleteOrder; only the service function that
        // is called differs.
        return ServiceFactory.apiService.sureOrder(user_id, token, order_id)
    }

    /**
     * 获取文章类型数据
     */
    suspend fun getPromotionArticlesType(
        user_id: String,
        token: String
    ): BaseResponse<List<PromotionArticlesTypeRsp>> {
        // Takes no type filter and returns the whole list of article types in one response.
        return ServiceFactory.apiService.getPromotionArticlesType(user_id, token)
    }

    /**
     * 根据类型id获取文章
     */
    suspend fun getPromotionArticlesList(
        user_id: String,
        token: String,
        type_id: String
    ): BaseResponse<List<PromotionArticlesListRsp>> {
        // type_id is a String here, while getPromotionArticlesDetails takes its article_id as an
        // Int.
        return ServiceFactory.apiService.getPromotionArticlesList(user_id, token, type_id)
    }

    /**
     * 获取海报推广列表
     */
    suspend fun getPromotionPosterList(
        user_id: String,
        token: String
    ): BaseResponse<List<PromotionPosterListRsp>> {
        // Unpaged: the poster list comes back as a single List.
        return ServiceFactory.apiService.getPromotionPosterList(user_id, token)
    }

    /**
     * 获取文章详情
     */
    suspend fun getPromotionArticlesDetails(
        user_id: String,
        token: String,
        article_id: Int
    ): BaseResponse<PromotionArticlesDetailsRsp> {
        // article_id is an Int, unlike the String ids used by the other methods in this class.
        return ServiceFactory.apiService.getPromotionArticlesDetails(user_id, token, article_id)
    }

    /**
     * 获取我的钱包数据
     */
    suspend fun getMyWallet(user_id: String, token: String): BaseResponse<MyWalletRsp> {
        // MyWalletRsp holds amount, gold_point and silver_point as nullable Strings that default
        // to "", so callers must parse them before doing any arithmetic.
        return ServiceFactory.apiService.getMyWallet(user_id, token)
    }

    /**
     * 充值
     */
    suspend fun getRechargeOrder(
        user_id: String,
        token: String,
        money: Int
    ): BaseResponse<RechargeOrderRsp> {
        // money is an Int forwarded unchanged; the returned RechargeOrderRsp is what a caller
        // would use to get an order_id for payRechargeOrder.
        return ServiceFactory.apiService.getRechargeOrder(user_id, token, money)
    }

    /**
     * 0支付宝  1微信   2当面付
     */
    suspend fun payRechargeOrder(
        user_id: String,
        token: String,
        type: Int,
        order_id: String
    ): BaseResponse<Any> {
        // 0支付宝  1微信   2当面付
        return ServiceFactory.apiService.payOrder(
            user_id,
            token,
            type,
            order_id,
            null
        )
    }

    /**
     * 修改登录密码
     */
    suspend fun changeLoginPwd(
        user_id: String,
        token: String,
        type: Int,
        new_passwd: String,
        confirm_passwd: String,
        passwd: String,
        code: String
    ): BaseResponse<Any> {
        // All four text arguments are Strings passed by position, so swapping new_passwd,
        // confirm_passwd, passwd or code at a call site would still compile but send the wrong
        // values.
        return ServiceFactory.apiService.changeLoginPwd(
            user_id,
            token,
            type,
            new_passwd,
            confirm_passwd,
            passwd,
            code
        )
    }

    /**
     * 实名认证
     */
    suspend fun certification(
        user_id: String,
        token: String,
        name: String,
        card: String,
        bank: String,
        passwd: String,
        ticket: String?,
        randstr: String?
    ): BaseResponse<Any> {
        // ticket and randstr are nullable and forwarded even when null.
        return ServiceFactory.apiService.certification(
            user_id,
            token,
            name,
            card,
            bank,
            passwd,
            ticket,
            randstr
        )
    }

    /**
     * 修改支付密码
     */
    suspend fun changePayPwd(
        user_id: String,
        token: String,
        passwd: String,
        confirm_passwd: String,
        code: String
    ): BaseResponse<Any> {
        // Unlike changeLoginPwd, there is no type or old-password argument, only the new password,
        // its confirmation and the code.
        return ServiceFactory.apiService.changePayPwd(
            user_id,
            token,
            passwd,
            confirm_passwd,
            code
        )
    }

    /**
     * 是否开启了实名认证
     */
    suspend fun isCertification(
        user_id: String,
        token: String,

    ): BaseResponse<IsCertificationRsp> {
        // The payload is IsCertificationRsp, whose single Int field is_pay tells the caller which
        // certification mode applies.
        return ServiceFactory.apiService.isCertification(user_id, token)
    }

    /**
     * 添加银行卡
     */
    suspend fun addBankCard(
        user_id: String,
        token: String,
        bank_no: String,
        bank_sub_branch: String
    ): BaseResponse<Any> {
        // Adds a card from bank_no and bank_sub_branch; the server assigns the bank_id later used
        // by update, delete and withdraw.
        return ServiceFactory.apiService.addBankCard(user_id, token, bank_no, bank_sub_branch)
    }

    /**
     * 获取银行信息
     */
    suspend fun getBankCardInfo(user_id: String, token: String): BaseResponse<UserBankCardInfoRsp> {
        // Returns a single UserBankCardInfoRsp rather than a list.
        return ServiceFactory.apiService.getBankCardInfo(user_id, token,)
    }

    /**
     * 获取协议
     */
    suspend fun getAgreement(): BaseResponse<AgreementRsp> {
        // Needs no user_id or token, so it can be called before login.
        return ServiceFactory.apiService.getAgreement()
    }

    /**
     * 获取检查apk版本信息
     */
    suspend fun versionUpdate(): BaseResponse<UpdateApkRsp> {
        // Also unauthenticated; the UpdateApkRsp result is passed straight back for the caller to
        // compare with the installed version.
        return ServiceFactory.apiService.versionUpdate()
    }


    /**
     * 更新银行信息
     */
    suspend fun updateBankCardInfo(
        user_id: String,
        token: String,
        bank_id: String,
        bank_no: String,
        bank_sub_branch: String
    ):
            BaseResponse<Any> {
        // bank_id selects the card to change; bank_no and bank_sub_branch replace its details.
        return ServiceFactory.apiService.updateBankCardInfo(
            user_id,
            token,
            bank_id,
            bank_no,
            bank_sub_branch
        )
    }

    /**
     * 删除银行信息
     */
    suspend fun deleteBankCardInfo(user_id: String, token: String, bank_id: String): BaseResponse<Any> {
        // Removes the card named by bank_id.
        return ServiceFactory.apiService.deleteBankCardInfo(user_id, token, bank_id)
    }

    /**
     * 用户提现
     */
    suspend fun userWithdraw(
        user_id: String,
        token: String,
        amount: String,
        pay_passwd: String,
        bank_id: String
    ): BaseResponse<Any> {
        // amount stays a String and pay_passwd is forwarded in plain form; this method does no
        // parsing or validation.
        return ServiceFactory.apiService.userWithdraw(user_id, token, amount, pay_passwd, bank_id)
    }

    /**
     * 获取我的钱包明细
     */
    suspend fun getWalletDetailsList(user_id: String, token: String, current_page: Int): BaseResponse<WalletDetailsRsp> {
        // Paged like the other list calls, starting from whatever current_page the caller passes.
        return ServiceFactory.apiService.getWalletDetailsList(user_id, token, current_page)
    }

    /**
     * 获取账单详情
     */
    suspend fun getBillDetails(user_id: String, token: String, id: String): BaseResponse<WalletDetailsRsp.Details> {
        // Returns the nested WalletDetailsRsp.Details type, the same element type used in the
        // wallet detail list.
        return ServiceFactory.apiService.getBillDetails(user_id, token, id)
    }

    /**
     * 获取我的金豆列表数据
     * @param type 积分类型: 5 赠送的金豆，6消费的金豆，7到期的金豆
     */
    suspend fun getBeanList(
        user_id: String,
        token: String,
        type: Int,
        current_page: Int
    ): BaseResponse<BeanListRsp> {
        // The documented type values are 5, 6 and 7; any other Int is forwarded unchecked.
        return ServiceFactory.apiService.getBeanList(user_id, token, type, current_page)
    }

    /**
     * 获取常见问题列表
     */
    suspend fun getCommonProblemList(
        user_id: String,
        token: String
    ): BaseResponse<List<CommonProblemRsp>> {
        // Unpaged list; an empty list is passed back unchanged.
        return ServiceFactory.apiService.getCommonProblemList(user_id, token)
    }

    /**
     *  修改昵称 和 签名
     */
    suspend fun setNickName(
        user_id: String,
        token: String,
        nickname: String,
        autograph: String
    ): BaseResponse<Any> {
        // nickname and autograph are always sent together, so a caller changing only one must pass
        // the current value of the other.
        return ServiceFactory.apiService.setNickName(user_id, token, nickname, autograph)
    }

    /**
     * 获取推广列表
     */
    suspend fun getPromotionDetailsList(
        user_id: String,
        token: String,
        current_page: Int
    ): BaseResponse<PromotionDetailsRsp> {
        // Paged by current_page, like getWithdrawalRecordList.
        return ServiceFactory.apiService.getPromotionDetailsList(user_id, token, current_page)
    }

    /**
     * 获取等级列表
     */
    suspend fun getLevelList(): BaseResponse<List<MemberLevelRsp>> {
        // Unauthenticated; each MemberLevelRsp carries min_point and max_point bounds as Ints.
        return ServiceFactory.apiService.getLevelList()
    }

    /**
     * 设置商家信息
     */
    suspend fun businessWork(
        user_id: String,
        token: String,
        nickname: String,
        autograph: String,
        idea: String
    ): BaseResponse<Any> {
        // Sends nickname, autograph and idea together in one call.
        return ServiceFactory.apiService.businessWork(user_id, token, nickname, autograph, idea)
    }

    /**
     * 获取阿里云配置
     */
    suspend fun getAliOssConfig(
        user_id: String,
        token: String
    ): BaseResponse<ALiOssConfigRsp> {
        // ALiOssConfigRsp is returned as-is; its contents are not kept or cached here.
        return ServiceFactory.apiService.getAliOssConfig(user_id, token)
    }

    /**
     * 上传头像
     */
    suspend fun uploadUserHead(
        user_id: String,
        token: String,
        head: String
    ): BaseResponse<Any> {
        // head is a String forwarded unchanged to the server.
        return ServiceFactory.apiService.uploadUserHead(user_id, token, head)
    }

    /**
     * 获取提现记录列表
     */
    suspend fun getWithdrawalRecordList(
        user_id: String,
        token: String,
        current_page: Int
    ): BaseResponse<WithdrawalRecordRsp> {
        // One page per call; the caller raises current_page to load more records.
        return ServiceFactory.apiService.getWithdrawalRecordList(user_id, token, current_page)
    }

    /**
     * 提现状态
     */
    suspend fun getTaskStatus(user_id: String, token: String): BaseResponse<TaskStatusRsp> {
        // Takes only credentials and returns a TaskStatusRsp.
        return ServiceFactory.apiService.getTaskStatus(user_id, token)
    }
}
