/*
 * Lets the user change their avatar and opens the receive-address and nickname screens. initData
 * asks meVM for the upload config, which lands in meVM.aliOssData. Tapping the avatar row opens a
 * single-image gallery pick with a square crop. The cropped file's path goes to aliOssUploadImg,
 * which reads the stored config and hands the file to aliyunUploadFile. Its success callback shows
 * the new image and submits the URL through meVM.uploadUserHead, and dataObserver reacts to the
 * result. An upload only starts once aliOssData holds a value.
 */
package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.MeVM
import com.bravavan.farmer100k.store.ui.MyReceiveAddressActivity
import com.bravavan.farmer100k.utils.AliyunUploadFile
import com.bravavan.farmer100k.utils.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import common.base.annotation.BindViewModel
import common.base.util.LogUtil
import common.base.util.toast

class BasicSettingActivity : BaseUIActivity() {

    @BindViewModel
    lateinit var meVM: MeVM

    /**
     * This is lazy because properties initialise in declaration order, and aliyunUploadView is
     * declared below. An eager initialiser would capture it while it is still unset; lazy waits
     * until the first upload.
     */
    private val aliyunUploadFile: AliyunUploadFile by lazy {
        AliyunUploadFile(aliyunUploadView)
    }

    /**
     * The uploader reports through these two callbacks, and both send their UI work through
     * meVM.launchUI.
     */
    private val aliyunUploadView = object : AliyunUploadFile.AliyunUploadView {
        override fun UploadSuccess(url: String?) {
            LogUtil.e("GXL_UPLOAD", "url=$url")
            // 切到 UI 协程中更新头像并提交到服务器
            meVM.launchUI {
                // With a URL, the avatar is shown from that URL at once, before the server
                // confirms. The server outcome arrives later through uploadHeadData.
                url?.let {
                    loadCircleImage(url, findViewById<ImageView>(R.id.userHead))
                    meVM.uploadUserHead("设置头像中...", url)
                }
                if (url == null) toast(this@BasicSettingActivity, "获取上传地址失败")
            }
        }

        override fun Uploaddefeated(error: String?) {
            LogUtil.e("GXL_UPLOAD", "error=$error")
            meVM.launchUI { toast(this@BasicSettingActivity, "上传头像失败") }
        }
    }

    companion object {
        const val TAG = "BasicSettingActivity"

        /**
         * The extra key is shared by starter, which writes it, and initView, which reads it.
         */
        private const val USER_HEAD = "userHead"

        /**
         * The caller passes the current avatar URL, so this screen can show it at once. A null
         * value is passed through unchanged.
         */
        fun starter(ctx: Activity, userHead: String?) {
            val intent = Intent(ctx, BasicSettingActivity::class.java)
            intent.putExtra(USER_HEAD, userHead)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId(): Int = R.string.xl_basic_setting

    override fun getContentViewId(): Int = R.layout.activity_basic_setting

    override fun initView() {
        super.initView()
        val userHead = intent.getStringExtra(USER_HEAD)
        // The stored string goes straight to loadCircleImage, and Glide shows the circle
        // placeholder while it loads.
        loadCircleImage(userHead, findViewById<ImageView>(R.id.userHead))
    }

    override fun initListener() {
        super.initListener()

        findViewById<RelativeLayout>(R.id.addressBox).setOnClickListener {
            // The argument 2 is passed through to MyReceiveAddressActivity unchanged.
            MyReceiveAddressActivity.starter(this, 2)
        }
        findViewById<RelativeLayout>(R.id.nicknameBox).setOnClickListener {
            NickNameActivity.starter(this)
        }
        findViewById<RelativeLayout>(R.id.userHeadSet).setOnClickListener {
            // 进入相册选择并裁剪头像
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                    .selectionMode(1)// 单选
                    .isSingleDirectReturn(true)
                    .isEnableCrop(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(true)
                    .setCircleStrokeWidth(20)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .cropImageWideHigh(200, 200)
                    .withAspectRatio(1, 1)
                    .cutOutQuality(80)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        // Only the first entry is used, because selection mode 1 with single
                        // direct return picks one image. Crop is enabled, so cutPath points at the
                        // cropped file that gets uploaded.
                        override fun onResult(list: List<LocalMedia>) {
                            LogUtil.e("GXL_PHOTO", "list=${list.size}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.compressPath}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.androidQToPath}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.cutPath}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.path}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.originalPath}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.realPath}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.isCut}")
                            LogUtil.e("GXL_PHOTO", "list=${list[0]?.parentFolderName}")

                            // 上传裁剪后的图片
                            aliOssUploadImg(list[0]?.cutPath)

                        }

                        // Cancelling leaves the current avatar unchanged.
                        override fun onCancel() {
                        }
                    })
        }

    }

    /**
     * 上传头像到阿里云OSS
     */
    private fun aliOssUploadImg(imgPath: String?) {
        // Both guards stop before any upload starts. aliOssData is filled by the getAliOssConfig
        // request in initData, so an avatar tap before that value exists only shows a toast.
        if (imgPath == null) {
            toast(this, "图片路径异常")
            return
        }

        if (meVM.aliOssData.value == null) {
            toast(this, "获取阿里云配置异常")

            return
        }

        // The object name is userId, a dash, the current epoch milliseconds and ".jpg". For
        // example, user 42 at 1000 ms gets "42-1000.jpg", so each upload by the same user gets a
        // distinct name.
        meVM.aliOssData.value?.also {
            aliyunUploadFile.UploadFile(this,
                    it.AccessKeyId,
                    it.AccessKeySecret,
                    it.SecurityToken,
                    it.Endpoint,
                    it.Bucket,
                    meVM.userId.value + "-" + System.currentTimeMillis() + ".jpg",
                    imgPath)
        }

    }

    /**
     * The url parameter is typed Any? so Glide can take any model it accepts, such as the URL
     * strings used here. The same circle drawable covers loading and failure.
     * DiskCacheStrategy.ALL keeps both the source image and the circle-cropped result on disk.
     */
    private fun loadCircleImage(url: Any?, imageView: ImageView) {
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.xl_place_holder_circle_shape)
                .error(R.drawable.xl_place_holder_circle_shape)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(imageView)
    }

    override fun initData() {
        super.initData()
        meVM.getAliOssConfig()

    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(meVM.aliOssData) {
            onSuccess {

            }
        }

        quickObserve(meVM.uploadHeadData) {
            onSuccess {
                toast(this@BasicSettingActivity, "头像设置成功")
                // updateUserInfo is accessed through the MeVM class rather than the meVM instance.
                // Setting it to 1 publishes the avatar change beyond this activity.
                MeVM.updateUserInfo.value = 1
            }
        }

    }

}
