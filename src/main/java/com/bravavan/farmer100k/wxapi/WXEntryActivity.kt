/*
 * Receives WeChat SDK callbacks: onCreate builds and registers the IWXAPI, then passes the
 * launching intent to handleIntent, which calls back onReq or onResp, and onNewIntent repeats this
 * for later intents. A mini-program launch response hands its extMsg to
 * PayOrderVM.wechatSmallApplicationPay and closes the activity.
 */
package com.bravavan.farmer100k.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bravavan.farmer100k.store.vm.PayOrderVM
import com.bravavan.farmer100k.weixin.WeChatTools
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import common.base.util.LogUtil

class  WXEntryActivity:AppCompatActivity(), IWXAPIEventHandler {
    private lateinit var api :IWXAPI
    val TAG = "WXEntryActivity"

    private lateinit var localBroadcastManager: LocalBroadcastManager

    // 返回的消息类型
    // 登录
    private val RETURN_MSG_TYPE_LOGIN = 1
    // 分享
    private val RETURN_MSG_TYPE_SHARE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WeChatTools.APP_ID, true)
        api.registerApp(WeChatTools.APP_ID)
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        try {
            // False means the SDK did not accept the intent, so the activity finishes at once; a
            // thrown exception is only printed and leaves it open.
            if (!api.handleIntent(intent, this)) {
                LogUtil.d(TAG, "参数不合法，未被SDK处理，退出")
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
        LogUtil.e(TAG, "onNewIntent")
    }

    override fun onResp(baseResp: BaseResp?) {
        LogUtil.e(TAG, "baseResp?.errCode=${baseResp?.errCode}--->type=${baseResp?.type}")
        // A null response or any other type matches no branch, so the activity is not finished
        // here.
        when (baseResp?.type) {
            ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                // The cast holds only because the type check above selects mini-program launch
                // responses.
                val extraData = (baseResp as WXLaunchMiniProgram.Resp).extMsg
                LogUtil.e("GXL_SMALL","extraData=$extraData")
                PayOrderVM.wechatSmallApplicationPay.value=extraData
                finish()
            }
        }
    }

    override fun onReq(baseReq: BaseReq?) {
        LogUtil.e(TAG, "onReq")
    }
}
