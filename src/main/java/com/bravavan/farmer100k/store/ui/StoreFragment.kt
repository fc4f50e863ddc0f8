/*
 * Shows the store's category tabs. The first lazy load asks StoreListVM for categories, and the
 * result arrives through storeSortData. A synthetic entry with id "0" is put at the front, then
 * one list fragment per category goes into a ViewPager, with a scrolling title strip bound to it.
 * displayClass comes from IndexVM.displayStoreClass and decides whether the pager opens on the
 * first or the last page. It is applied when the signal arrives and again whenever the pager is
 * rebuilt.
 */
package com.bravavan.farmer100k.store.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.account.ui.LoginActivity
import com.bravavan.farmer100k.adapter.ViewPagerFragmentAdapter
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.home.vm.IndexVM
import com.bravavan.farmer100k.store.data.StoreSort
import com.bravavan.farmer100k.store.vm.StoreListVM
import common.base.annotation.BindViewModel
import common.base.ext.Toasts
import common.base.ext.gone
import common.base.util.LogUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class StoreFragment : LazyLoadFragment() {

    companion object {
        const val TAG = "StoreFragment"
    }

    /**
     * Replaced with a new adapter each time categories are shown.
     */
    private var pagerAdapter: ViewPagerFragmentAdapter<Fragment>? = null

    @BindViewModel
    lateinit var storeListVM: StoreListVM

    /**
     * One fragment per tab, in tab order, including the leading id "0" entry. Its size gives the
     * last-page index used when displayClass is not 1.
     */
    private val storeSortFragments = mutableListOf<Fragment>()

    // 1 shows the first page, any other value the last page
    var displayClass = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_market
    }

    /**
     * The shared layout's back button is hidden here, and the title is set to the store name.
     */
    override fun initView() {
        val backBtn = requireView().findViewById<View>(R.id.backBtn)
        backBtn.gone()
        requireView().findViewById<TextView>(R.id.titleText).setText(R.string.xl_store)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<ImageView>(R.id.shopCart).setOnClickListener {
            // Opens the cart only when checkLogin passes; otherwise opens the login screen.
            if (storeListVM.checkLogin())
                ShopCartActivity.starter(requireContext())
            else LoginActivity.starter(requireContext())
        }
    }

    override fun lazyLoad() {
        LogUtil.e(TAG, "lazyLoad")
        // The categories are not returned here; the response is delivered through storeSortData,
        // which dataObserver watches.
        storeListVM.getStoreSort("1")
    }

    override fun dataObserver() {
        super.dataObserver()
        storeListVM.apply {
            quickObserve(this.storeSortData) {
                onSuccess {
                    // A successful but null payload shows a toast and builds no tabs.
                    if (it == null) {
                        Toasts.toast(this@StoreFragment, "获取商城分类数据为空")
                        return@onSuccess
                    }
                    showStoreSort(it)
                }
                onFailure {
                    Toasts.toast(this@StoreFragment, "商城分类数据请求失败")
                }
                onException {
                    Toasts.toast(this@StoreFragment, "商城分类数据请求异常")
                }
            }

            // Storing displayClass as well as moving the pager lets a later rebuild in
            // initViewPager open on the same page. Values other than 1 and 2 are ignored.
            IndexVM.displayStoreClass.observe(this@StoreFragment) {
                when (it) {
                    1 -> {
                        displayClass = 1
                        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)
                    }
                    2 -> {
                        displayClass = 2
                        requireView().findViewById<ViewPager>(R.id.viewpager)
                            .setCurrentItem(storeSortFragments.size - 1)
                    }
                    else
                    -> {}
                }
            }
        }
    }

    /**
     * The pager must be built before the indicator, because initMagicIndicator binds to it and
     * reads its current item.
     */
    internal fun showStoreSort(list: List<StoreSort>) {
        val storeSorts = addStoreSort(list)
        initViewPager(storeSorts)
        initMagicIndicator(storeSorts)
    }

    /**
     * For example, a server list [A, B] becomes [id "0", A, B], so the server's first category
     * ends up at tab 1.
     */
    private fun addStoreSort(list: List<StoreSort>): List<StoreSort> {
        val newList = mutableListOf<StoreSort>()
        val storeSort = StoreSort()
        storeSort.name = "全部"
        storeSort.id = "0"
        newList.add(storeSort)
        newList.addAll(list)
        return newList
    }

    private fun initViewPager(list: List<StoreSort>) {
        try {
            // Clearing first stops a repeated load from appending duplicate pages.
            storeSortFragments.clear()
            list.forEach {
                storeSortFragments.add(RetailStoreListFragment.getInstance(it.id, it.name))
            }
            pagerAdapter =
                ViewPagerFragmentAdapter(childFragmentManager,
                    storeSortFragments)
            requireView().findViewById<ViewPager>(R.id.viewpager).apply {
                adapter = pagerAdapter
                // A limit equal to the page count keeps every category page alive, so swiping back
                // never recreates a list. With 4 tabs the limit is 4.
                offscreenPageLimit = storeSortFragments.size
                // displayClass 1 opens index 0; any other value opens the last page, which is
                // index 3 with 4 tabs.
                setCurrentItem(if (displayClass == 1) 0 else storeSortFragments.size - 1)
                LogUtil.e("GXL_TEXT", "displayClass=${displayClass}")
            }
        } catch (e: Exception) {
            // Errors are printed and not rethrown, so showStoreSort still goes on to build the
            // indicator.
            e.printStackTrace()
        }
    }


    private fun initMagicIndicator(list: List<StoreSort>) {
        val commonNavigator = CommonNavigator(requireContext())
        // With adjust mode off, titles keep their own width and the strip scrolls, instead of
        // splitting the width evenly.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)

                val customLayout =
                    LayoutInflater.from(context).inflate(R.layout.item_market_class, null)
                val titleImg = customLayout.findViewById<ImageView>(R.id.title_img)
                val titleText = customLayout.findViewById<TextView>(R.id.title_text)
                // The synthetic id "0" entry gets a bundled drawable; every other entry loads its
                // own image field.
                if (list[index].id == "0")
                    loadCircleImage(R.drawable.mall_all_icon, titleImg)
                else
                    loadCircleImage(list[index].image, titleImg)
                titleText.text = list[index].name

                commonPagerTitleView.setContentView(customLayout)
                commonPagerTitleView.setOnPagerTitleChangeListener(object :
                    CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        // The selected title turns the highlight colour; deselected titles go back
                        // to the normal class colour.
                        titleText.setTextColor(ContextCompat.getColor(requireContext(),
                            R.color.xl_good_tag))
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        titleText.setTextColor(ContextCompat.getColor(requireContext(),
                            R.color.xl_market_class))
                    }

                    override fun onLeave(
                        index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean,
                    ) {
                        // The icon shrinks from 1.0 toward 0.75 as the page is left. For example,
                        // leavePercent 0.5 gives a scale of 0.875.
                        titleImg.scaleX = 1.0f + leavePercent * -0.25f
                        titleImg.scaleY = 1.0f + leavePercent * -0.25f
                    }

                    override fun onEnter(
                        index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean,
                    ) {
                        // This mirrors onLeave: the icon grows from 0.75 back to 1.0 as the page
                        // is entered.
                        titleImg.scaleX = 0.75f + enterPercent * 0.25f
                        titleImg.scaleY = 0.75f + enterPercent * 0.25f

                    }
                })
                commonPagerTitleView.setOnClickListener {
                    // Tapping a title only moves the pager; the binding then updates the strip.
                    requireView().findViewById<ViewPager>(R.id.viewpager)
                        .setCurrentItem(index)
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // Returning null means no underline indicator is drawn, so selection shows only
                // through text colour and icon scale.
                return null
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magicIndicator),
            requireView().findViewById<ViewPager>(R.id.viewpager))
        // Pushes the pager's current page into the strip so the initial highlight matches the page
        // chosen in initViewPager.
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator)
            .onPageSelected(requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    /**
     * Accepts Any? so the same call can take a drawable resource id or an image address. The
     * placeholder shows while loading and on failure, and the image is cropped to a circle.
     */
    fun loadCircleImage(url: Any?, imageView: ImageView) {
        Glide.with(requireView())
            .load(url)
            .placeholder(R.drawable.xl_place_holder_circle_shape)
            .error(R.drawable.xl_place_holder_circle_shape)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(imageView)
    }

}
