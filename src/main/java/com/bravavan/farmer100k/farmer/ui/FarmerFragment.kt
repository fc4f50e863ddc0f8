/*
 * Shows farm stores by category in a swipeable pager under a tab strip, and opens the tab whose
 * category name appears in the device's city. lazyLoad starts a one-shot AMap location request and
 * asks storeListVM for categories. When categories arrive, the observer adds a fixed first tab and
 * builds the pages and then the tabs. The location callback and showStoreSort both call
 * showLocationData, so whichever of the city or the category list arrives last picks the page.
 * mLocationClient is created in initView and used by startLocation, so initView has to run before
 * lazyLoad.
 */
package com.bravavan.farmer100k.farmer.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.ViewPagerFragmentAdapter
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.store.data.StoreSort
import com.bravavan.farmer100k.store.ui.AdoptedStoreListFragment
import com.bravavan.farmer100k.store.vm.StoreListVM

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.Toasts.toast
import common.base.util.LogUtil

import kotlinx.android.synthetic.main.fragment_farmer.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class FarmerFragment : LazyLoadFragment(){

    private var pagerAdapter: ViewPagerFragmentAdapter<Fragment>? = null
    /**
     * Holds one page fragment per tab, in tab order, and is refilled on each category load.
     */
    private val storeOrderList = mutableListOf<Fragment>()
    /**
     * Set in initLocation; calling startLocation before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLocationClient: AMapLocationClient

    private val option by lazy {
        AMapLocationClientOption()
    }

    /**
     * The city is stored as well as applied, so showStoreSort can still select the right page if
     * categories arrive after the location fix.
     */
    private val mLocationListener: AMapLocationListener = AMapLocationListener {
        LogUtil.e("GXL_LOCATION", "it=$it")
        locationCity = it.city
        showLocationData(locationCity)
    }

    /**
     * Stays null until the first fix; while null, showLocationData does nothing.
     */
    private var locationCity: String? = null
    @BindViewModel
    lateinit var storeListVM: StoreListVM
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_farmer
    }

    override fun initView() {
        backBtn.gone()//顶部返回键不显示
        titleText.setText(R.string.xl_farmer)
        initLocation()
        
    }


    private fun initLocation() {
        mLocationClient = AMapLocationClient(requireContext().applicationContext)
        mLocationClient.setLocationListener(mLocationListener);
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        option.isOnceLocationLatest = true
        // The option is filled in first, so the client gets the finished settings.
        mLocationClient.setLocationOption(option)
    }

    private fun startLocation(){
        // Stopping first makes a repeated lazyLoad restart the request instead of stacking a
        // second one.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    // Selects the page of the last category whose name occurs in the located city; page 0 is the extra first tab
    private fun showLocationData(locationCity: String?) {
        locationCity?.let {
            // With no match the page stays 0, the first tab. The loop does not break, so the last
            // match wins: with categories X and Y and a city name containing both, the result is 1
            // + 1 = 2.
            var defCurrentPage = 0
            storeListVM.storeSortData.value?.let {
                for (i in it.indices) {
                    if (locationCity.contains(it[i].name)) {
                        defCurrentPage = i + 1
                    }
                }
            }
            viewpager.currentItem = defCurrentPage

        }
    }

    override fun lazyLoad() {
        LogUtil.e("FarmerFragment", "FarmerFragment")
        startLocation()
        storeListVM.getStoreSort("2")
    }

    override fun dataObserver() {
        super.dataObserver()

        // A success carrying null is reported as a failure, and a failure with no message falls
        // back to the same text.
        quickObserve(storeListVM.storeSortData) {
            onSuccess {
                it?.let {
                    showStoreSort(it)
                }
                if (it == null) {
                    this@FarmerFragment.toast("获取农场分类失败")
                }
            }
            onFailure {
                this@FarmerFragment.toast(it ?: "获取农场分类失败")
            }
            onException {
                this@FarmerFragment.toast("获取农场分类异常")
            }
        }
    }

    fun showStoreSort(list: List<StoreSort>) {
        // Pages are built before tabs because the indicator is bound to the pager's adapter, and
        // the page is selected last so its index already exists.
        val mList = addStoreSort(list)
        initViewPager(mList)
        initMagicIndicator(mList)
        showLocationData(locationCity)
    }

    private fun addStoreSort(list: List<StoreSort>): List<StoreSort> {
        val mList = mutableListOf<StoreSort>()
        // This synthetic tab with id 0 shifts every real category one place right, which is why
        // showLocationData uses i + 1.
        val storeSort: StoreSort = StoreSort()
        storeSort.name = "精选"
        storeSort.id = "0"
        mList.add(storeSort)
        mList.addAll(list)
        return mList
    }

    private fun initViewPager(mList: List<StoreSort>) {
        // Categories that arrive again replace the pages instead of adding to them.
        storeOrderList.clear()
        for (i in mList.indices) {
            storeOrderList.add(AdoptedStoreListFragment.getInstance(mList[i].id, mList[i].name))
        }
        pagerAdapter = ViewPagerFragmentAdapter<Fragment>(childFragmentManager, storeOrderList)
        viewpager.adapter = pagerAdapter
        // Setting the limit to the page count keeps every category page alive once created, so
        // switching tabs does not reload them.
        viewpager.offscreenPageLimit = storeOrderList.size
    }

    private fun initMagicIndicator(mList: List<StoreSort>) {
        val commonNavigator = CommonNavigator(requireContext())
        // With fewer than 7 tabs the titles share the strip's width; from 7 on, the strip keeps
        // its own widths and scrolls.
        commonNavigator.isAdjustMode = mList.size < 7
        commonNavigator.adapter = object : CommonNavigatorAdapter(){
            override fun getCount(): Int {
                return mList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Inflated with no parent, because the view is handed to CommonPagerTitleView as
                // its content.
                val customLayout =
                    LayoutInflater.from(context).inflate(R.layout.item_farmer_type_class, null)
                val titleTV = customLayout.findViewById<TextView>(R.id.title_text)
                titleTV.text = mList[index].name
                titleTV.textSize = 15F
                // load custom layout
                commonPagerTitleView.contentView = customLayout

                // Only selection changes the title color; onEnter and onLeave are empty, so the
                // color switches at once instead of blending while swiping.
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener{
                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    override fun onSelected(index: Int, totalCount: Int) {

                        titleTV.setTextColor(ContextCompat.getColor(requireContext(),R.color.xl_good_tag))
                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {

                    }

                    override fun onDeselected(index: Int, totalCount: Int) {

                        titleTV.setTextColor(ContextCompat.getColor(requireContext(),R.color.xl_market_class))
                    }


                }

                // Tapping a title moves the pager, and the bound indicator follows the page
                // change.
                commonPagerTitleView.setOnClickListener {
                    viewpager.currentItem = index
                }

                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 20dp lineWidth, not at the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.roundRadius = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 20.0).toFloat()
                indicator.setColors(resources.getColor(R.color.xl_good_tag))
                return indicator
            }


        }

        magicIndicator.navigator = commonNavigator
        // The binding passes pager scroll and selection events to the indicator, which drives
        // onSelected and onDeselected above.
        ViewPagerHelper.bind(magicIndicator, viewpager)
    }

    companion object{
        const val TAG = "FarmerFragment"

    }
}
