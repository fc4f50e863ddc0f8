/*
 * Shows a screen of three tabbed ranking lists under a header of farm totals. Tab taps in the
 * strip built by initMagicIndicator drive fragment switching: the shown BonusListFragment is
 * hidden, the tapped one is shown, and FragmentContainerHelper moves the indicator to match.
 * initView builds the strip before initFragment attaches the first list. initData asks
 * WeeklyRewardVM for the totals, and dataObserver either writes them into three text views or
 * shows a toast.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.data.FarmerTotalRecordRsp
import com.bravavan.farmer100k.home.vm.WeeklyRewardVM

import common.base.annotation.BindViewModel
import common.base.util.toast

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class WeeklyRewardActivity : BaseUIActivity() {

    override fun getTitleId(): Int = R.string.xl_weekly_reward
    override fun getContentViewId(): Int = R.layout.activity_weekly_reward

    /**
     * Tab labels. Their count sets both the number of tabs and the number of fragments, and tab
     * index i always maps to fragment i.
     */
    private val classTitle = arrayOf("周分红榜", "总分红榜", "金豆榜")

    /**
     * Filled once by initFragment with one fragment per title and kept for the activity's life, so
     * switching reuses instances instead of recreating them.
     */
    private var fragmentList = mutableListOf<Fragment>()

    @BindViewModel
    lateinit var weeklyRewardVM: WeeklyRewardVM


    override fun initView() {
        super.initView()

        initMagicIndicator(classTitle)
        initFragment(classTitle)
    }

    private fun initMagicIndicator(list: Array<String>) {

        val titleViewIndicator = CommonNavigator(this)
        // Adjust mode spreads the three titles evenly across the indicator's width.
        titleViewIndicator.isAdjustMode = true
        titleViewIndicator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 50dp tall so it sits behind the title, and ClipPagerTitleView draws
                // in white where the line overlaps it.
                indicator.lineHeight = UIUtil.dip2px(context, 50.0).toFloat()
                indicator.setColors(Color.parseColor("#CE1D1D"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context)
                titleView.text = list[index]
                titleView.setTextColor(Color.parseColor("#6E6E6E"))
                titleView.clipColor = Color.WHITE
                titleView.setOnClickListener {

                    // Tapping the tab that is already selected skips the transaction but still
                    // updates the indicator below.
                    if (lastFragment != index) {

                        switchFragment(lastFragment, index)

                        lastFragment = index
                    }

                    // No ViewPager is attached, so the indicator only moves when this is called.
                    mFragmentContainerHelper.handlePageSelected(index)

                }

                return titleView
            }
        }

        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = titleViewIndicator
        // The click listeners read this lateinit field, so it must be assigned before any tab can
        // be tapped.
        mFragmentContainerHelper = FragmentContainerHelper(findViewById<MagicIndicator>(R.id.magicIndicator))
    }

    private fun initFragment(list: Array<String>) {
        for (i in list.indices) {
            // Fragment types are 1-based: tab 0 gets type 1 and tab 2 gets type 3.
            val instance = BonusListFragment.getInstance(i + 1, list[i])
            fragmentList.add(instance)
        }

        lastFragment = 0
        fragmentList[0].userVisibleHint = true
        // Only the first fragment is attached at start. The others are added by switchFragment the
        // first time their tab is chosen.
        supportFragmentManager.beginTransaction().replace(R.id.contentBox, fragmentList[0]).show(fragmentList[0]).commit()
    }

    private var lastFragment = 0

    /**
     * The parameter shadows the field, and the caller updates the field afterwards.
     * commitAllowingStateLoss lets a tap that arrives after the state is saved still commit
     * instead of throwing.
     */
    private fun switchFragment(lastFragment: Int, index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragmentList[lastFragment].userVisibleHint = false
        transaction.hide(fragmentList[lastFragment])
        if (!fragmentList[index].isAdded) {
            transaction.add(R.id.contentBox, fragmentList[index])
        }
        fragmentList[index].userVisibleHint = true
        transaction.show(fragmentList[index]).commitAllowingStateLoss()
    }

    lateinit var mFragmentContainerHelper: FragmentContainerHelper

    override fun initData() {
        super.initData()

        // The result is delivered through the LiveData observed in dataObserver.
        weeklyRewardVM.getFarmerTotalRecord()
    }

    override fun dataObserver() {
        super.dataObserver()

        quickObserve(weeklyRewardVM.getFarmerTotalRecordData()) {
            onSuccess {
                it?.run {
                    showFarmerData(this)
                }
            }
            onFailure {
                // Uses the fixed message when the failure carries no text.
                toast(it ?: "获取农场总数据失败")
            }
            onException {
                toast("获取农场总数据异常")
            }
        }
    }

    /**
     * The three string fields go straight into the header views, which are looked up again on each
     * call.
     */
    private fun showFarmerData(farmerTotalRecordRsp: FarmerTotalRecordRsp) {
        findViewById<TextView>(R.id.totalGold).text = farmerTotalRecordRsp.total_gold
        findViewById<TextView>(R.id.totalBack).text = farmerTotalRecordRsp.total_bonus
        findViewById<TextView>(R.id.weeklyBack).text = farmerTotalRecordRsp.week_bonus
    }

    companion object {

        const val TAG = "WeeklyRewardActivity"

        /**
         * Starts this screen without extras.
         */
        fun starter(ctx: Context) {
            val intent = Intent(ctx, WeeklyRewardActivity::class.java)

            ctx.startActivity(intent)
        }
    }
}
