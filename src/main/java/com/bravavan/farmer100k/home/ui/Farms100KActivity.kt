/*
 * Shows two tabs, drawn by a MagicIndicator CommonNavigator, and swaps a fragment in contentBox
 * when a tab is tapped. initView builds the tab strip. initData asks IndexVM for the farm info,
 * and the success handler in dataObserver builds both fragments from that response, shows the
 * first one and fills the isWhat text. fragmentList, lastFragment and mFragmentContainerHelper
 * hold the state shared by the tap handler and the fragment methods. A tap that comes before the
 * info arrives only moves the indicator, because fragmentList is still empty.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.home.data.Farms100KInfoRsp
import com.bravavan.farmer100k.home.vm.IndexVM
import common.base.annotation.BindViewModel
import common.base.ext.invisible
import common.base.ext.visible
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_farms_100k.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class Farms100KActivity : BaseUIActivity() {

    override fun getTitleId(): Int {
        return titleId
    }

    override fun getContentViewId(): Int {
        return contentViewId
    }

    @BindViewModel
    lateinit var indexVM: IndexVM

    companion object {

        fun starter(ctx: Context) {
            val intent = Intent(ctx, Farms100KActivity::class.java)
            ctx.startActivity(intent)
        }

        const val TAG = "Farms100KActivity"
    }

    private val titleId = R.string.xl_100k_farms
    private val contentViewId = R.layout.activity_farms_100k

    override fun initView() {
        super.initView()
        // classTitle is declared below this method, but property initializers run during
        // construction, so the array is already filled when initView runs.
        initMagicIndicator(classTitle)
    }

    /**
     * The title order must match the fragment order in initFragment: index 0 is the summary
     * fragment and index 1 is the interest fragment.
     */
    private val classTitle = arrayOf("农场概述", "农场主权益")

    /**
     * 初始化 IndicatorTitle
     */
    private fun initMagicIndicator(list: Array<String>) {
        val mMagicIndicator = findViewById<MagicIndicator>(R.id.magicIndicator)
        val mCommonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)
                val customLayout = LayoutInflater.from(context).inflate(R.layout.item_100k_farms_class, null)
                val titleImg: ImageView = customLayout.findViewById(R.id.title_img)
                val title: TextView = customLayout.findViewById(R.id.title_text)
                title.text = list[index]
                // Index 0 gets white text and the left background, and every other index gets the
                // zero-level title colour and the right background, so the two titles look like a
                // left and right tab pair.
                if (index == 0) {
                    title.setTextColor(resources.getColor(R.color.xl_white))
                    titleImg.setImageResource(R.drawable.xl_100k_farms_left_icon)
                    customLayout.setBackgroundResource(R.drawable.xl_100k_farms_left_class)
                } else {
                    title.setTextColor(resources.getColor(R.color.xl_zero_level_title))
                    titleImg.setImageResource(R.drawable.xl_100k_farms_left_icon)
                    customLayout.setBackgroundResource(R.drawable.xl_100k_farms_right_class)
                }
                commonPagerTitleView.setContentView(customLayout)
                // Selection is shown only by the icon: it is shown when the tab is selected and
                // hidden when it is deselected.
                commonPagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {

                    override fun onSelected(index: Int, totalCount: Int) {
                        titleImg.visible()
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        titleImg.invisible()
                    }

                    override fun onLeave(
                        index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean
                    ) {
                        // As the tab is left, the icon shrinks linearly from 1.0 to 0.75. For
                        // example, leavePercent 0.4 gives 1.0 - 0.1 = 0.9.
                        titleImg.scaleX = 1.0f + (-0.25f * leavePercent)
                        titleImg.scaleY = 1.0f + (-0.25f * leavePercent)
                    }

                    override fun onEnter(
                        index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean
                    ) {
                        // As the tab is entered, the icon grows back from 0.75 to 1.0. For
                        // example, enterPercent 0.4 gives 0.75 + 0.1 = 0.85, which mirrors
                        // onLeave.
                        titleImg.scaleX = 0.75f + (0.25f * enterPercent)
                        titleImg.scaleY = 0.75f + (0.25f * enterPercent)
                    }
                }
                commonPagerTitleView.setOnClickListener {
                    // Only a different tab swaps fragments, and only once they are built from the
                    // info; the indicator is told of the selection on every tap.
                    if (lastFragment != index && index < fragmentList.size) {
                        switchFragment(lastFragment, index)
                        lastFragment = index
                    }
                    mFragmentContainerHelper.handlePageSelected(index)
                }
                return commonPagerTitleView
            }

            // No indicator line is drawn; the title views mark the selection themselves.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        mMagicIndicator.navigator = mCommonNavigator
        // The helper is assigned here in initView, before any title can be tapped, so the lateinit
        // field is set by the time the click handler uses it.
        mFragmentContainerHelper = FragmentContainerHelper(mMagicIndicator)
    }

    private lateinit var mFragmentContainerHelper: FragmentContainerHelper

    /**
     * lastFragment is the index of the fragment now shown in contentBox. It starts at 0 to match
     * the first fragment that initFragment shows.
     */
    private var lastFragment = 0

    /**
     * The list stays empty until the info arrives, which is why the tap handler checks index <
     * fragmentList.size.
     */
    private val fragmentList = mutableListOf<Fragment>()

    /**
     * 初始化fragment
     */
    private fun initFragment(rsp: Farms100KInfoRsp) {
        // Both fragments get the same response object, added in the same order as classTitle.
        fragmentList.add(FarmsSummaryFragment.getInstance(rsp))
        fragmentList.add(FarmsInterestFragment.getInstance(rsp))
        lastFragment = 0
        // The first fragment is marked visible before it is committed; switchFragment turns the
        // same hint on and off.
        fragmentList[0].userVisibleHint = true
        // replace clears anything already in contentBox. Later switches hide and show fragments
        // instead, so each fragment keeps its view once it has been added.
        supportFragmentManager.beginTransaction().replace(R.id.contentBox, fragmentList[0]).show(fragmentList[0]).commit()
    }

    /**
     * 切换fragment
     */
    private fun switchFragment(lastIndex: Int, index: Int) {
        // The previous fragment is hidden, not removed. The target fragment is added only the
        // first time it is shown, then shown. commitAllowingStateLoss lets the commit go ahead
        // even after the state has been saved, at the cost of losing the change if the state is
        // restored.
        val transaction = supportFragmentManager.beginTransaction()
        fragmentList[lastIndex].userVisibleHint = false
        transaction.hide(fragmentList[lastIndex])
        if (!fragmentList[index].isAdded) {
            transaction.add(R.id.contentBox, fragmentList[index])
        }
        fragmentList[index].userVisibleHint = true
        transaction.show(fragmentList[index]).commitAllowingStateLoss()
    }

    override fun initData() {
        super.initData()
        indexVM.get100KFarmsInfo("获取信息中...")
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(indexVM.farms100KInfoData) {
            onSuccess {
                // A null success payload is ignored: no fragments are built and no text is set.
                it?.let {
                    initFragment(it)
                    showInfo(it)
                }
            }

            onFailure {
                // Shows the message from the failure, or a fixed fallback text when that message
                // is null.
                toast(it ?: "获取十万农场信息失败")
            }

            onException {
                toast("获取十万农场信息异常")
            }
        }
    }

    private fun showInfo(rsp: Farms100KInfoRsp) {
        isWhat.text = rsp.is_what
    }

}
