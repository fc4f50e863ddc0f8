/*
 * Builds a two-tab screen where a tab strip and a ViewPager switch between list pages, one
 * FarmsLiveListFragment for each entry of classTitle. initView sets up the tab strip first.
 * Tapping a title changes the pager's current item, and ViewPagerHelper links the strip to the
 * pager's scrolling and selection. It then fills the pager with the fragments. Each title's
 * position in classTitle becomes its fragment's type id, so title order and page order must stay
 * the same.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.ViewPagerFragmentAdapter
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import kotlinx.android.synthetic.main.activity_farms_live.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/***
 * 基地直播
 */
class FarmsLiveActivity : BaseUIActivity() {

    companion object {
        const val TAG = "FarmsLiveActivity"

        /**
         * Starts the screen with no extras, so the tabs always come from classTitle.
         */
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, FarmsLiveActivity::class.java))
        }
    }

    override fun getTitleId(): Int {
        return R.string.xl_farms_live
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_farms_live
    }

    /**基地直播类型*/
    private val classTitle = arrayOf("基地直播", "产品短视频")
    /**
     * Assigned in initViewPager, so it can only be read after initView has run.
     */
    private lateinit var pagerAdapter: ViewPagerFragmentAdapter<Fragment>
    private var fragmentList = mutableListOf<Fragment>()

    override fun initView() {
        super.initView()
        initMagicIndicator(classTitle)
        initViewPager(classTitle)
    }

    /**
     * 初始化指示器
     */
    private fun initMagicIndicator(list: Array<String>) {
        val commonNavigator =
            CommonNavigator(this)
        commonNavigator.adapter = object :
            CommonNavigatorAdapter() {
            // The tab count follows the same array that initViewPager uses to create fragments, so
            // the number of tabs and the number of pages match.
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val colorTransitionPagerTitleView =
                    ColorTransitionPagerTitleView(context)
                with(colorTransitionPagerTitleView) {
                    normalColor = ContextCompat.getColor(
                        this@FarmsLiveActivity,
                        R.color.xl_look_more
                    )
                    selectedColor = ContextCompat.getColor(
                        this@FarmsLiveActivity,
                        R.color.xl_zero_level_title
                    )
                    text = list[index]
                    // Tapping title i moves the pager to page i, which relies on page i holding
                    // the fragment built for title i.
                    setOnClickListener { viewpager.currentItem = index }
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return with(LinePagerIndicator(context)) {
                    // The underline is as wide as the title text, 2 dp high, with a 20 dp corner
                    // radius, converted to pixels for the device.
                    mode = LinePagerIndicator.MODE_WRAP_CONTENT
                    roundRadius = UIUtil.dip2px(context, 20.0).toFloat()
                    lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                    setColors(this@FarmsLiveActivity.resources.getColor(R.color.colorPrimary))
                    this
                }
            }
        }

        // Spreads the titles across the full width instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewpager)
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager(list: Array<String>) {
        for (i in list.indices) {
            // The index becomes the type id string. With two titles the pages get "0" and "1",
            // which each fragment turns back into the number it requests data for.
            fragmentList.add(FarmsLiveListFragment.getInstance("$i"))
        }
        pagerAdapter = ViewPagerFragmentAdapter(supportFragmentManager, fragmentList)
        viewpager.adapter = pagerAdapter
        // With two pages, this limit keeps both fragments alive while switching tabs.
        viewpager.offscreenPageLimit = fragmentList.size
    }
}
