/*
 * ViewModel for the invite-friends screen. Article types, article lists, posters and article
 * details are each fetched from the repository with the userId and jwt values, and each result is
 * published to its own CommonLiveData through superLaunchRequest. A poster view can be captured,
 * saved to storage and shared to WeChat friends off the main thread, with a loading dialog and a
 * result toast around it. It also builds an invite QR code from the stored invite code.
 */
package com.bravavan.farmer100k.me.vm

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.bravavan.farmer100k.common.base.vm.BaseWorkVM
import com.bravavan.farmer100k.me.data.MeRepository
import com.bravavan.farmer100k.me.data.PromotionArticlesDetailsRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesListRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesTypeRsp
import com.bravavan.farmer100k.me.data.PromotionPosterListRsp
import com.bravavan.farmer100k.utils.QRCodeUtils
import com.bravavan.farmer100k.utils.ScreenshotUtils
import com.bravavan.farmer100k.weixin.WeChatTools

import common.base.mvvm.livedata.CommonLiveData
import common.base.util.LogUtil
import common.base.util.Preference
import common.base.util.Px2Dpi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description:    邀请好友
 */
class InviteFriendsVM(application: Application) : BaseWorkVM<MeRepository>(application) {

    var qrCodeBitmap: Bitmap? = null

    /**
     * Lazily created Preference wrappers keyed by these strings; userInviteCode supplies the
     * invite code appended to the QR link in getQRCodeBitmap.
     */
    val userInviteCode by lazy { Preference<String>("user_invite_code", "") }
    val userNickname by lazy { Preference<String>("user_nickname", "") }
    val userAutograph by lazy { Preference<String>("user_autograph", "") }
    val userHead by lazy { Preference<String>("user_head_url", "") }

    //[文章分类]
    val promotionArticlesType =
        CommonLiveData<List<PromotionArticlesTypeRsp>>()

    fun loadPromotionArticlesType() {
        superLaunchRequest(promotionArticlesType, {
            repository.getPromotionArticlesType(userId.value, jwt.value)
        })
    }

    var currentPageNum = 1

    //[宣传文章列表]
    val promotionArticlesList =
        CommonLiveData<List<PromotionArticlesListRsp>>()

    /**
     * Sends only userId, jwt and typeId, so the result replaces whatever promotionArticlesList
     * held before.
     */
    private fun getPromotionArticlesList(typeId: String) {
        superLaunchRequest(promotionArticlesList, {
            repository.getPromotionArticlesList(userId.value, jwt.value, typeId)

        })
    }

    /**
     * Sets currentPageNum back to 1 before issuing the request for the given type.
     */
    fun refreshPromotionArticlesList(typeId: String) {
        currentPageNum = 1
        getPromotionArticlesList(typeId)
    }

    //海报

    val promotionPosterList =
        CommonLiveData<List<PromotionPosterListRsp>>()

    fun loadPromotionPosterList() {
        superLaunchRequest(promotionPosterList, {
            repository.getPromotionPosterList(userId.value, jwt.value)
        })
    }

    fun screenshotPoster(
        context: Context,
        view: View,
        tip: String,
        fileName: String? = null
    ) {
        // Starts on the UI coroutine so showLoading and the final toast run there, while capture,
        // save and share move to Dispatchers.IO.
        launchUI {
            showLoading(tip)
            //保存到手机
            val screenshotSuccess =
                withContext(Dispatchers.IO) {
                    //保存到手机
                    return@withContext try {
                        val bitmap = ScreenshotUtils.getCacheBitmapFromView(view)
                        // The WeChat share below is sent whether or not this save reports success.
                        val isSuccess =
                            ScreenshotUtils.saveBitmapToSdCard(
                                getApplication(),
                                bitmap,
                                fileName ?: "farmer_poster"
                            )
                        //保存到手机后直接分享给微信好友
                        WeChatTools.getInstance(context)
                            .shareImg(
                                WeChatTools.FRIENDS,
                                bitmap
                            )
                        // Only the save outcome is returned, so the toast reflects saving and not
                        // sharing.
                        isSuccess
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }


            // Runs only after the IO block has returned, so the loading dialog stays up through
            // both save and share.
            hideLoading()
            if (screenshotSuccess) showToast("保存成功")
            else showToast("保存失败")
        }
    }

    //[宣传文章详情]
    val promotionArticlesDetails =
        CommonLiveData<PromotionArticlesDetailsRsp>()

    /**
     * The repository result lands in promotionArticlesDetails for observers.
     */
    fun getPromotionArticlesDetails(article_id: Int) {
        superLaunchRequest(promotionArticlesDetails, {
            repository.getPromotionArticlesDetails(
                userId.value,
                jwt.value,
                article_id
            )
        })
    }

    //生成二维码
    suspend fun getQRCodeBitmap(context: Context): Bitmap? {
        // QR encoding runs on Dispatchers.Default; any exception returns null, so callers must
        // handle a missing bitmap.
        return withContext(Dispatchers.Default) {
            try {
                val myCode: String =
                    "https://farm.example/register?inviteCode=" + userInviteCode.value
                LogUtil.e("GXL_SHARE", "url=" + myCode)
                // Size is 50dp converted to pixels, e.g. 150 px on a screen with density 3.
                QRCodeUtils.createQRCode(
                    myCode,
                    Px2Dpi.convertDpToPixel(context, 50.0F).toInt()
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }



}
