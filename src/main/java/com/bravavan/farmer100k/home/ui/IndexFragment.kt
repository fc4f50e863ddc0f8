/*
 * Builds the home screen: a banner carousel, a two-column grid of integral goods, a list of
 * distribution goods, a rolling news title switcher and a set of tiles that open other screens.
 * Data comes from IndexVM: lazyLoad requests the index data and the news list, and dataObserver
 * fills the views when the results arrive. The refresh spinner is turned on in initView and turned
 * off only by the completion handler of the index-data observer. Both goods adapters are created
 * on the first result and reused after that. The two "see more" buttons start no activity; they
 * only write values onto IndexVM's companion members.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.common.base.ui.WebActivity
import com.bravavan.farmer100k.home.data.Banner
import com.bravavan.farmer100k.home.data.DistributionGood
import com.bravavan.farmer100k.home.data.IndexData
import com.bravavan.farmer100k.home.data.IntegralGood
import com.bravavan.farmer100k.home.vm.IndexVM
import com.bravavan.farmer100k.me.ui.InviteFriendsActivity
import com.bravavan.farmer100k.store.ui.AdoptedGoodsDetailActivity
import com.bravavan.farmer100k.store.ui.RetailGoodsDetailActivity
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import common.base.annotation.BindViewModel
import common.base.ext.Toasts
import common.base.ext.gone
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.fragment_index.*

class IndexFragment : LazyLoadFragment() {

    companion object {
        const val TAG = "IndexFragment"
    }

    // Lateinit, so it must be assigned before initListener or lazyLoad touch it, or Kotlin throws
    // UninitializedPropertyAccessException.
    @BindViewModel
    lateinit var indexVM: IndexVM

    override fun getLayoutId(): Int = R.layout.fragment_index

    // Null until showIntegralGood first runs and never reset afterwards, which is what the later
    // non-null assertions rely on.
    private var integralGoodAdapter: QuickAdapter<IntegralGood>? = null

    private var distributionAdapter: QuickAdapter<DistributionGood>? = null

    // Assigned only when a non-empty banner list arrives, so it stays uninitialized if every
    // banner list is empty.
    private lateinit var mViewPager: BannerViewPager<Banner>

    override fun initView() {
        backBtn.gone()
        titleText.setText(R.string.app_name)
        initRecyclerView()
        // The first load shows as a refresh; nothing in initView clears it, only the onComplete
        // handler in dataObserver does.
        swipe.isRefreshing = true
    }

    private fun initRecyclerView() {
        // Two columns in a vertical grid for the integral goods.
        farmAdoptionList.layoutManager = GridLayoutManager(requireContext(), 2).apply {
            orientation = RecyclerView.VERTICAL
        }
        // With nested scrolling off and a fixed size declared, the list does not dispatch nested
        // scrolls, and adapter updates are not treated as changing the list's own size.
        farmAdoptionList.isNestedScrollingEnabled = false
        farmAdoptionList.setHasFixedSize(true)

        hotGoodsList.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }
        hotGoodsList.isNestedScrollingEnabled = false
        hotGoodsList.setHasFixedSize(true)
    }

    override fun initListener() {
        super.initListener()

        // Pull-to-refresh reloads only the index data. The news switcher keeps its current titles
        // because refreshNewList is not called here.
        swipe.setOnRefreshListener {
            indexVM.getIndexData()
        }

        weeklyReward.setOnClickListener {
            //每周有奖
            WeeklyRewardActivity.starter(requireContext())
        }

        inviteFriends.setOnClickListener {
            //邀请好友
            InviteFriendsActivity.starter(requireContext())
        }

        signIn.setOnClickListener {
            //每日签到
            SignInActivity.starter(requireContext())
        }

        oneProduct.setOnClickListener {
            //1抵N货
            OneProductActivity.starter(requireContext())
        }

        starEntry.setOnClickListener {
            //明星入驻
            StarEntryActivity.starter(requireContext())
        }

        farms100K.setOnClickListener {
            //百K农庄
            Farms100KActivity.starter(requireContext())
        }

        farmsLive.setOnClickListener {
            //农庄直播
            FarmsLiveActivity.starter(requireContext())
        }

        farmsVR.setOnClickListener {
            //农庄VR
            FarmsVRActivity.starter(requireContext())
        }

        moreNew.setOnClickListener {
            //更多资讯
            NewsActivity.starter(requireContext())
        }

        // Maps the title the switcher shows now back to its news item. This needs the same list
        // that fed the switcher. If two items share a title, the first one wins. A tap before the
        // news data arrives does nothing. An item with a null title is shown as "", which never
        // equals its null title, so tapping it does nothing.
        switcherView.setOnClickListener {
            //跟据点击的title获取url
            val newList = indexVM.newListData.value ?: return@setOnClickListener

            val details = newList.data.find { it.title == switcherView.currentItem }
                    ?: return@setOnClickListener

            WebActivity.starter(details.url ?: "", details.title ?: "", requireContext())
        }

        // Both "see more" buttons set entryStoreFragment to 1. They differ only in
        // displayStoreClass: 2 here for the farm grid and 1 for hot goods.
        farmsLookMore.setOnClickListener {
            //百K农庄查看更多
            IndexVM.entryStoreFragment.value = 1
            IndexVM.displayStoreClass.value = 2
        }

        goodLookMore.setOnClickListener {
            //热销好货查看更多
            IndexVM.entryStoreFragment.value = 1
            IndexVM.displayStoreClass.value = 1
        }
    }

    // Runs the two requests independently. Only the index-data result stops the refresh spinner.
    override fun lazyLoad() {
        LogUtil.e(TAG,"IndexFragment")
        indexVM.getIndexData()
        indexVM.refreshNewList()
    }

    override fun dataObserver() {
        super.dataObserver()
        // A null success leaves whatever was shown before and only shows a toast. Failure and
        // exception do the same with their own messages. onComplete is the sole place the spinner
        // is stopped.
        quickObserve(indexVM.indexData) {
            onSuccess {
                if (it == null) {
                    Toasts.toast(this@IndexFragment, "获取首页数据为空")
                } else {
                    showIndex(it)
                }
            }
            onFailure { Toasts.toast(this@IndexFragment, "首页数据请求失败") }
            onException { Toasts.toast(this@IndexFragment, "首页数据请求异常") }
            onComplete { swipe.isRefreshing = false }
        }


        // Only success is handled here. Null titles become "", so the switcher gets exactly one
        // entry per news item in the same order, and the click lookup above depends on that.
        quickObserve(indexVM.newListData) {
            onSuccess {
                LogUtil.e("GXL_TEST", "it=$it")
                it ?: return@onSuccess
                val tempList: ArrayList<String> = arrayListOf()
                it.data.forEach {
                    tempList.add(it.title ?: "")
                }
                switcherView.setResource(tempList)
                switcherView.startRolling()
            }
        }
    }


    // The three sections are filled independently, and each helper decides for itself whether to
    // create or update its view.
    fun showIndex(indexData: IndexData) {
        showBanner(indexData.banner)
        showIntegralGood(indexData.integralGoods)
        showDistributionGoods(indexData.distributionGoods)
    }

    // An empty list returns before anything is touched, so the previous banner stays on screen.
    private fun showBanner(banner: List<Banner>) {
        if (banner.isEmpty()) {
            return
        }
        // Each non-empty call installs a new BannerAdapter and calls create again rather than
        // updating the existing pager data. The fragment lifecycle is handed to the pager through
        // setLifecycleRegistry.
        mViewPager = banner_view as BannerViewPager<Banner>
        mViewPager.run {
            setAdapter(BannerAdapter(requireContext()))
            setLifecycleRegistry(lifecycle)
            create(banner)
        }
    }

    private fun showIntegralGood(list: List<IntegralGood>) {

        // The adapter is built on the first call only. Later calls only push the new list through
        // updateAllData; the click wiring is set on every call, so a tap reads the list shown now.
        if (integralGoodAdapter == null) {
            integralGoodAdapter = object : QuickAdapter<IntegralGood>(list) {
                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_integral_good
                }

                override fun convert(holder: VH, data: IntegralGood, position: Int) {
                    val iv = holder.getView<ImageView>(R.id.thumb)
                    val thumbUrl = fetchImageUrl(data.first_image, data.image)

                    Glide.with(requireActivity()).load(thumbUrl).placeholder(R.drawable.xl_place_holder_square_shape)
                            .error(R.drawable.xl_place_holder_square_shape).into(iv)

                    holder.getView<TextView>(R.id.goodTag).apply {
                        text = String.format(getString(R.string.xl_back_gold), data.send_gold)
                    }
                    holder.getView<TextView>(R.id.title).text = data.title
                    holder.getView<TextView>(R.id.price).apply {
                        // The span runs from index 1 to the first '.', or to the end when there is
                        // no '.'. The first character stays plain. For example, with a '.' at
                        // index 3, characters 1 and 2 become bold and 20dp (the true flag means
                        // dip units).
                        val originalString = String.format(getString(R.string.xl_yuan), data.min_price)

                        val spannableString = SpannableString(originalString)

                        val index = if (spannableString.contains(".")) {
                            spannableString.indexOf(".")
                        } else {
                            spannableString.length
                        }
                        spannableString.setSpan(StyleSpan(Typeface.BOLD), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(AbsoluteSizeSpan(20, true), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text = spannableString
                    }
                }
            }
            farmAdoptionList.adapter = integralGoodAdapter
        } else {
            integralGoodAdapter!!.updateAllData(list)
        }
        // The listener captures this call's list, so position indexes the data passed in most
        // recently.
        integralGoodAdapter!!.setOnItemClickListener { v, position ->
            AdoptedGoodsDetailActivity.starter(requireContext(), list[position].product_id.toString())
        }
    }

    // Uses first_image when it is non-blank. Otherwise it takes the text before the first comma of
    // image: "a.jpg,b.jpg" gives "a.jpg", and a value with no comma is returned whole. Any
    // exception yields "", which Glide then loads as the error placeholder case.
    private fun fetchImageUrl(firstImage: String?, image: String): String =
            try {
                if (firstImage.isNullOrBlank()) {
                    image.split(",")[0]
                } else {
                    firstImage
                }
            } catch (e: Exception) {
                ""
            }


    private fun showDistributionGoods(list: List<DistributionGood>) {

        // Created once, like the integral adapter. Later data goes through updateAllData instead
        // of replacing the adapter, and the click wiring is set again for it.
        if (distributionAdapter == null) {
            distributionAdapter = object : QuickAdapter<DistributionGood>(list) {
                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_hot_good
                }

                override fun convert(holder: VH, data: DistributionGood, position: Int) {
                    holder.getView<ImageView>(R.id.thumb).apply {
                        LogUtil.e("GXL_PIC", "packageData.image=${data.image}")
                        // Same image choice as the integral grid, logged before and after
                        // selection.
                        val firstImg = fetchImageUrl(data.first_image, data.image)
                        LogUtil.e("GXL_PIC", "firstImg=$firstImg")
                        Glide.with(requireActivity()).load(firstImg)
                                .placeholder(R.drawable.xl_place_holder_square_shape)
                                .error(R.drawable.xl_place_holder_square_shape).into(this)
                    }
                    holder.getView<TextView>(R.id.title).text = data.title

                    holder.getView<TextView>(R.id.price).apply {
                        val originalString = String.format(getString(R.string.xl_yuan), data.min_price)

                        val spannableString = SpannableString(originalString)

                        val index = if (spannableString.contains(".")) {
                            spannableString.indexOf(".")
                        } else {
                            spannableString.length
                        }
                        // Same price styling as the integral grid: characters 1 up to the first
                        // '.' (or the end) are bold and 20dp.
                        spannableString.setSpan(StyleSpan(Typeface.BOLD), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(AbsoluteSizeSpan(20, true), 1, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text = spannableString
                    }

                    holder.getView<TextView>(R.id.saleNum).apply {
                        text = String.format(getString(R.string.xl_sale_num), data.sale_num)
                    }

                    // Gold beans come from send_gold and silver beans from send_integral.
                    holder.getView<TextView>(R.id.goldBeanNum).apply {
                        text = String.format(getString(R.string.xl_gold_bean), data.send_gold)
                    }

                    holder.getView<TextView>(R.id.silverBeanNum).apply {
                        text = String.format(getString(R.string.xl_silver_bean), data.send_integral)
                    }
                }
            }
            hotGoodsList.adapter = distributionAdapter
        } else {
            distributionAdapter!!.updateAllData(list)
        }
        // Reset on every call so that taps index into the list just supplied.
        distributionAdapter!!.setOnItemClickListener { v, position ->
            RetailGoodsDetailActivity.starter(requireContext(), list[position].product_id.toString())
        }
    }

    // The constructor context is used only to start WebActivity on a tap. Images load through the
    // item view's own context.
    class BannerAdapter(val context: Context) : BaseBannerAdapter<Banner>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_banner
        }

        override fun bindData(holder: BaseViewHolder<Banner>, data: Banner, position: Int, pageSize: Int) {
            val iv = holder.itemView.findViewById<ImageView>(R.id.bannerImg)
            Glide.with(holder.itemView.context).load(data.image).placeholder(R.drawable.xl_place_holder_square_shape).error(R.drawable.xl_place_holder_square_shape).into(iv)
            // Opens the banner's url with its name as the page title; a null url or name becomes
            // "".
            iv.setOnClickListener {
                WebActivity.starter(data.url
                        ?: "", data.name ?: "", context)
            }
        }
    }
}
