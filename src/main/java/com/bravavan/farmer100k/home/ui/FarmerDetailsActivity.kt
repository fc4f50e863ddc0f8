/*
 * Shows one farm's details: the starter puts a detail type and farm id into the launching Intent,
 * and initData reads them back. Type 2 asks IndexVM for the live farm details, and any other type
 * asks FarmerVM for the farm details. dataObserver watches the LiveData of both view models and
 * sends whichever answer arrives to showDetails, which fills the images and text fields. The play
 * button opens the promo video in an outside app with a MIME type guessed from the URL.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.farmer.data.FarmsDetailsRsp
import com.bravavan.farmer100k.farmer.vm.FarmerVM
import com.bravavan.farmer100k.home.vm.IndexVM

import common.base.annotation.BindViewModel
import common.base.util.toast

import kotlinx.android.synthetic.main.activity_farmer_details.*

class FarmerDetailsActivity : BaseUIActivity() {
    private val titleId = R.string.xl_farms_details
    private val contentViewId = R.layout.activity_farmer_details

    // Set from the Intent in initData. It is 0 when the extra is missing, and 0 takes the FarmerVM
    // branch.
    var detailType: Int = 0

    @BindViewModel
    lateinit var indexVM: IndexVM

    @BindViewModel
    lateinit var farmerVM : FarmerVM

    override fun getTitleId(): Int {
        return titleId
    }

    override fun getContentViewId(): Int {
        return contentViewId
    }

    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
    }
    override fun initListener() {
        super.initListener()

        this.playVideo.setOnClickListener {
            // FarmerVM's value is checked first, so IndexVM's live details are used only when
            // farmerVM.farmsDetailsData holds no value.
            val data = farmerVM.farmsDetailsData.value ?: indexVM.farmsLiveDetailsData.value
            if (data == null){
                toast("页面数据为空")
            }else{
                // When there is no video or no resource URL, the click does nothing and shows no
                // message.
                data.video?.resources?.also {
                    playVideo(it)
                }
            }
        }
    }
    override fun initData() {
        super.initData()

        // Only 2 is told apart; every other value, including the default 0, loads through
        // FarmerVM.
        detailType = intent.getIntExtra(DETAIL_TYPE, 0)
        // 类型 2 通过 IndexVM 获取基地直播详情，其余通过 FarmerVM 获取基地详情
        when(detailType) {
            2 -> {
                // This may be null, because the starter accepts a null farm id.
                indexVM.farmsId = intent.getStringExtra(FARMS_ID)
                indexVM.getFarmsLiveDetails("获取详情中...")
            }
            else -> {
                farmerVM.farmsId = intent.getStringExtra(FARMS_ID)
                farmerVM.getFarmsDetails("获取详情中...")
            }
        }
    }
    override fun dataObserver() {
        super.dataObserver()

        // Both observers are registered whatever the type, so the view model that was asked fills
        // the screen. The other one stays idle.
        quickObserve(farmerVM.farmsDetailsData) {
            onSuccess {
                it?.also { data ->
                    showDetails(data)
                }
            }
            onFailure { this@FarmerDetailsActivity.toast(it ?: "获取详情失败") }
            onException { this@FarmerDetailsActivity.toast("获取详情异常") }
        }
        // Type 2 gets its details through IndexVM.
        quickObserve(indexVM.farmsLiveDetailsData) {
            onSuccess { it?.also { data -> showDetails(data) } }
            onFailure { this@FarmerDetailsActivity.toast(it ?: "获取详情失败") }
            onException { this@FarmerDetailsActivity.toast("获取详情异常") }
        }
    }

    /**
     *  用来显示数据
     * @param data 基地信息
     */
    private fun showDetails(data: FarmsDetailsRsp){
        //宣传片封面
        Glide.with(this)
                .load(data.video?.image)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(moreLookImg)

        //基地图片，获取展示的基地的第一张图
        var farmsImg = data.farmInfo?.image?:""
        // Passing null as firstImg makes the first comma-separated entry win: "a.jpg,b.jpg" gives
        // "a.jpg", and "" stays "".
        farmsImg = fetchImageUrl(null, farmsImg)
        Glide.with(this)
                .load(farmsImg)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(this.farmsImg)

        // Null fields set empty text on these TextViews.
        farmsTitle.text= data.farmInfo?.name
        farmsSubTitle.text= data.farmInfo?.address
        farmSize.text= data.farmInfo?.guimo
        createTime.text= data.farmInfo?.chengli
        hotGood.text= data.farmInfo?.chanpin
        awardWinning.text= data.farmInfo?.lvli
        //营业执照
        Glide.with(this)
                .load(data.farmInfo?.zhizhao)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(businessLicense)

    }

    // A non-blank firstImg is returned unchanged. Otherwise split always yields at least one
    // element, so index 0 exists, and the catch returns "" on any other failure.
    private fun fetchImageUrl(firstImg: String?, imgUrl: String): String{
        return try {
            if (firstImg.isNullOrBlank()) {
                imgUrl.split(",")[0]
            }else{
                firstImg
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 播放视频
     *
     * @param url
     */
    private fun playVideo(url: String) {
        try {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            // An unknown or missing extension gives a null type, so video/mp4 is used below
            // instead.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), type?:"video/mp4")
            // If no installed app handles the Intent, the exception is caught below and a failure
            // toast is shown.
            startActivity(intent)
        }catch (ex: Exception){
            ex.printStackTrace()
            toast("播放失败")
        }
    }

    companion object {
        private const val DETAIL_TYPE = "detailType"
        private const val FARMS_ID = "farmsId"

        const val TAG = "FarmerOrderDetailsActivity"

        /**
         * Pass 2 as detailType to load the live details; any other number loads the plain farm
         * details.
         */
        fun starter(ctx: Context, detailType: Int, farmsId: String?){
            ctx.startActivity(Intent(ctx, FarmerDetailsActivity::class.java)
                    .putExtra(DETAIL_TYPE, detailType)
                    .putExtra(FARMS_ID, farmsId))
        }
    }
}
