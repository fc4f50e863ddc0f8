package com.bravavan.farmer100k.weixin

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * Calls into the WeChat app: paying in the shop's mini program (its answer comes back through
 * wxapi.WXEntryActivity) and sharing. Each call returns whether WeChat took the request; it is
 * false when WeChat is not installed.
 */
class WeChatTools private constructor(context: Context) {

    companion object {
        // Also the app id of wxapi.WXEntryActivity.
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"
        const val FRIENDS = SendMessageToWX.Req.WXSceneSession
        private const val THUMB_SIZE = 100

        @Volatile
        private var instance: WeChatTools? = null

        fun getInstance(context: Context): WeChatTools =
            instance ?: synchronized(this) { instance ?: WeChatTools(context).also { instance = it } }
    }

    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true).apply {
        registerApp(APP_ID)
    }

    /**
     * Opens the mini program's pay page for the order; orderType 1 is a shop order or recharge,
     * 2 an adoption order.
     */
    fun smallApplicationPay(userId: String, jwt: String, orderId: String, orderType: Int, price: String?): Boolean {
        val req = WXLaunchMiniProgram.Req()
        req.userName = MINI_PROGRAM_ID
        req.path = "pages/pay/pay?user_id=$userId&token=$jwt&order_id=$orderId&order_type=$orderType&price=${price ?: ""}"
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        return api.sendReq(req)
    }

    fun share(scene: Int, title: String, description: String): Boolean {
        val message = WXMediaMessage(WXTextObject(description))
        message.title = title
        message.description = description
        return send(scene, message, "text")
    }

    fun shareImg(scene: Int, bitmap: Bitmap): Boolean {
        val message = WXMediaMessage(WXImageObject(bitmap))
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.height / bitmap.width, true)
        val bytes = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        message.thumbData = bytes.toByteArray()
        return send(scene, message, "img")
    }

    private fun send(scene: Int, message: WXMediaMessage, type: String): Boolean {
        val req = SendMessageToWX.Req()
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        return api.sendReq(req)
    }
}
