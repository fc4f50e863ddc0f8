/*
 * Loads the user's QR code bitmap through the view model, then requests the promotion poster list.
 * When the list arrives, it builds a strip of poster thumbnails and fills a preview card with the
 * first poster, the user's nickname, the autograph and the QR code. Tapping a thumbnail moves the
 * indicator to that thumbnail and redraws the preview. The confirm button asks the view model to
 * screenshot the preview view. qrCodeBitmap and mFragmentContainerHelper are both set before
 * anything reads them: the bitmap before the list request, and the helper before any thumbnail can
 * be tapped.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.me.data.PromotionPosterListRsp
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import common.base.annotation.BindViewModel
import common.base.ext.Toasts.toast
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class PromotionPosterFragment : LazyLoadFragment() {
    /**
     * Source of the QR bitmap, nickname, autograph and poster list result, and handler of the
     * screenshot; this class reads it but does not assign it.
     */
    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM
    /**
     * Assigned only in initMagicIndicator; the thumbnail click handlers that use it are created in
     * the same call, so it is set before any tap reaches it.
     */
    lateinit var mFragmentContainerHelper: FragmentContainerHelper

    override fun getLayoutId(): Int {
        return R.layout.fragment_promotion_poster
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<TextView>(R.id.btnSure)
            .setOnClickListener {
                // The file name ends with the current millisecond count, so each save gets a
                // different name.
                inviteFriendsVM.screenshotPoster(
                    requireContext(),
                    requireView().findViewById(R.id.posterScreenshot),
                    "正在截图保存中...",
                    "farmer_poster_${System.currentTimeMillis()}"
                )
            }
    }

    override fun lazyLoad() {
        initQrCode()
    }

    // The poster list is asked for once the QR bitmap is set, so the first poster shows it.
    private fun initQrCode(){
        inviteFriendsVM.launchUI {
            inviteFriendsVM.qrCodeBitmap = inviteFriendsVM.getQRCodeBitmap(requireContext())
            inviteFriendsVM.loadPromotionPosterList()
        }
    }

    override fun dataObserver() {
        super.dataObserver()
        // A successful result with a null payload gets the same toast as a failure without a
        // message.
        quickObserve(inviteFriendsVM.promotionPosterList) {
            onSuccess {
                it?.let { promotionPosterList->
                    initMagicIndicator(promotionPosterList)
                } ?: toast("获取海报列表失败")
            }
            onFailure {
                // Shows the server's message when there is one, otherwise the generic fallback
                // text.
                toast(it ?: "获取海报列表失败")
            }
            onException {
                toast("获取海报列表异常")
            }
        }
    }

    fun initMagicIndicator(list:List<PromotionPosterListRsp>){
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.isAdjustMode = false
        val adapter = object : CommonNavigatorAdapter(){
            override fun getCount(): Int = list.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = CommonPagerTitleView(context)
                // Each thumbnail inflates its own item view, so each listener below scales only
                // its own card.
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_poster_img, null)
                val posterImg = itemView.findViewById<ImageView>(R.id.posterImg)
                val posterImgCard = itemView.findViewById<CardView>(R.id.posterImgCard)
                // The placeholder is also used as the error image, so a failed load still leaves a
                // visible square.
                Glide.with(this@PromotionPosterFragment.requireContext())
                    .load(list[index].image)
                    .placeholder(R.drawable.xl_place_holder_square_shape)
                    .error(R.drawable.xl_place_holder_square_shape)
                    .into(posterImg)

                titleView.setContentView(itemView)
                val minScale = 0.8f
                titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {

                    }

                    // Shrinks linearly as the item is left; with minScale 0.8, a leavePercent of
                    // 0.5 gives 1 + (-0.2 × 0.5) = 0.9, and 1.0 gives 0.8.
                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        // 实现缩小
                        val scale: Float = 1.0f + (minScale - 1.0f) * leavePercent
                        posterImgCard.scaleX = scale
                        posterImgCard.scaleY = scale
                    }

                    // Mirrors onLeave; an enterPercent of 0.5 gives 0.8 + 0.2 × 0.5 = 0.9, and 1.0
                    // gives full size, so the selected poster is the largest one.
                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        // 实现放大
                        val scale: Float = minScale + (1.0f - minScale) * enterPercent
                        posterImgCard.scaleX = scale
                        posterImgCard.scaleY = scale
                    }
                }

                // Moves the indicator to this index first, then redraws the preview with the same
                // list entry.
                titleView.setOnClickListener {
                    mFragmentContainerHelper.handlePageSelected(index)
                    showPosterCard(list[index])
                }
                return titleView
            }

            // No indicator is drawn, so selection shows only through the card scaling.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }

        }
        commonNavigator.adapter = adapter
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // Wraps the same MagicIndicator that received the navigator, so handlePageSelected drives
        // these thumbnails.
        mFragmentContainerHelper = FragmentContainerHelper(requireView().findViewById<MagicIndicator>(R.id.magicIndicator))

        // An empty list leaves the strip empty and the preview unfilled, with no toast.
        if(list.size>0){
            showPosterCard(list[0])
        }
    }

    /**
     * Builds the screenshot target: poster image, nickname, autograph and QR code.
     */
    fun showPosterCard(posterInfo:PromotionPosterListRsp){
        Glide.with(requireContext())
            .load(posterInfo.image)
            .placeholder(R.drawable.xl_place_holder_square_shape)
            .error(R.drawable.xl_place_holder_square_shape)
            .into(requireView().findViewById<ImageView>(R.id.posterImg))

        // Nickname and autograph are read once, at call time, not observed; a later change appears
        // only when a thumbnail is tapped again.
        requireView().findViewById<TextView>(R.id.posterSlogan).text = inviteFriendsVM.userNickname.value
        requireView().findViewById<TextView>(R.id.posterSub).text = inviteFriendsVM.userAutograph.value

        // Uses whatever bitmap initQrCode stored, which is set before the poster list is
        // requested.
        Glide.with(requireContext())
            .load(inviteFriendsVM.qrCodeBitmap)
            .placeholder(R.drawable.xl_place_holder_square_shape)
            .error(R.drawable.xl_place_holder_square_shape)
            .into(requireView().findViewById<ImageView>(R.id.userQRCODE))
    }

    override fun initView() {
    }

    companion object{
        const val TAG = "PromotionPosterFragment"

    }
}
