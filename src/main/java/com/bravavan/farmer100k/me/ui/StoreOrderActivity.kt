/*
 * Shows the store order screen: a tab bar of five order-status titles over a ViewPager that holds
 * one StoreOrderListFragment per title. initView builds the title bar first and then the pages,
 * both from the same classTitle array, so tab index i and page index i refer to the same status.
 * ViewPagerHelper keeps the bar in step with swipes, and each title's click handler moves the
 * pager, so the two stay in sync in both directions.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.ViewPagerFragmentAdapter
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity

import common.base.ext.gone

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class StoreOrderActivity : BaseUIActivity() {

    companion object {
        const val TAG = "StoreOrderActivity"
        fun starter(ctx: Context) =
            ctx.startActivity(Intent(ctx, StoreOrderActivity::class.java))
    }

    private var pagerAdapter: ViewPagerFragmentAdapter<Fragment>? = null

    override fun getTitleId() = R.string.xl_store_order

    override fun getContentViewId() = R.layout.activity_store_order

    /**
     * Filled in initViewPager with one fragment per classTitle entry, in tab order.
     */
    private val storeOrderList = mutableListOf<Fragment>()

    /**
     * Tab labels in order are all, awaiting payment, awaiting shipment, awaiting receipt and
     * completed; the array's length sets both the tab count and the page count.
     */
    private val classTitle = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")

    override fun initView() {
        super.initView()

        isShowTopBarShadow(false)
        initMagicIndicator(classTitle)
        initViewPager(classTitle)
    }

    private fun initViewPager(list: Array<String>) {
        for (i in 0..list.size - 1) {
            // Each fragment gets its 1-based position as a string plus its title: index 0 gives
            // "1" and 全部, and index 4 gives "5" and 已完成.
            storeOrderList.add(StoreOrderListFragment.getInstance((i + 1).toString(), classTitle[i]))
        }
        pagerAdapter = ViewPagerFragmentAdapter(supportFragmentManager, storeOrderList)
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        // The limit equals the page count (5), so every page stays alive next to the current one
        // and switching tabs does not rebuild a list fragment.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = storeOrderList.size
    }

    private fun initMagicIndicator(list: Array<String>) {
        val navigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the bar's width instead of letting the bar scroll.
        navigator.isAdjustMode = true
        val adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = list.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Reuses the item_market_class layout with its image hidden, so each tab shows
                // text only.
                val view = LayoutInflater.from(context).inflate(R.layout.item_market_class, null)

                view.findViewById<ImageView>(R.id.title_img).gone()
                val textView: TextView = view.findViewById(R.id.title_text)
                textView.text = list[index]
                commonPagerTitleView.setContentView(view)
                // Selection is shown only by text color: xl_good_tag for the selected tab and
                // xl_market_class for the others.
                commonPagerTitleView.onPagerTitleChangeListener =
                    object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onSelected(index: Int, totalCount: Int) {
                            textView.setTextColor(
                                ContextCompat.getColor(
                                    this@StoreOrderActivity,
                                    R.color.xl_good_tag
                                )
                            )
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            textView.setTextColor(
                                ContextCompat.getColor(
                                    this@StoreOrderActivity,
                                    R.color.xl_market_class
                                )
                            )
                        }

                        // Left empty, so colors switch only on full selection and do not fade
                        // gradually during a swipe.
                        override fun onLeave(
                            index: Int,
                            totalCount: Int,
                            leavePercent: Float,
                            leftToRight: Boolean
                        ) {
                        }

                        override fun onEnter(
                            index: Int,
                            totalCount: Int,
                            enterPercent: Float,
                            leftToRight: Boolean
                        ) {
                        }
                    }
                // Clicking a title jumps the pager to that index; the title colors then update
                // through the listener bound below.
                commonPagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewpager).currentItem = index
                }

                return commonPagerTitleView
            }

            // No indicator shape is drawn under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        navigator.adapter = adapter
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = navigator
        // Forwards the pager's scroll and page-selection events to the indicator, so swiping
        // updates the selected title.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magicIndicator),
            findViewById<ViewPager>(R.id.viewpager)
        )
    }
}
