/*
 * Shows three promotion pages, one at a time, in the contentBox container under a row of clickable
 * tab titles. initView builds the tab row first, which also creates the FragmentContainerHelper
 * that tab clicks rely on, and then creates the three fragments and places the first. A tab click
 * hides the current fragment, adds the chosen one on first use and shows it. It then reports the
 * selection to the helper so the titles change colour. lastFragment is the shared index that ties
 * the tab row to the fragment list.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity

import common.base.ext.gone

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class InviteFriendsActivity: BaseUIActivity() {
    override fun getTitleId() = R.string.xl_invite_friends
    override fun getContentViewId() = R.layout.activity_invite_friends
    /**
     * The order matches classTitle, so a tab index is also an index into this list.
     */
    private val fragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Index of the fragment on screen. initFragment sets it to 0, and after that only a tab click
     * changes it.
     */
    private var lastFragment = 0
    private lateinit var promotionArticlesFragment: PromotionArticlesFragment
    private lateinit var promotionPosterFragment: PromotionPosterFragment
    private lateinit var promotionVideoFragment: PromotionVideoFragment
    /**
     * The size of this array sets the number of tabs, so it must stay equal to the number of
     * fragments added in initFragment.
     */
    private val classTitle = arrayOf(
        "推广文章",
        "推广海报",
        "推广视频"
    )
    private lateinit var mFragmentContainerHelper: FragmentContainerHelper
    override fun initView() {
        super.initView()
        isShowTopBarShadow(false)
        initMagicIndicator(classTitle)
        initFragment()
    }

    private fun initMagicIndicator(list: Array<String>) {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode lays the titles out to share the bar's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val commonPagerTitleView = CommonPagerTitleView(context)
                // Reuses an item layout that holds an image and a text, and hides the image so
                // only the title text shows.
                val pagerTabItem = LayoutInflater.from(context).inflate(R.layout.item_market_class, null).also {
                    it.findViewById<ImageView>(R.id.title_img).gone()
                }
                val tabTitle = pagerTabItem.findViewById<TextView>(R.id.title_text)
                tabTitle.setText(list[index])
                commonPagerTitleView.setContentView(pagerTabItem)
                // Selection only swaps the title colour. The leave and enter progress callbacks
                // are empty, so there is no gradual transition between tabs.
                commonPagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        tabTitle.setTextColor(ContextCompat.getColor(this@InviteFriendsActivity, R.color.xl_good_tag))
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tabTitle.setTextColor(ContextCompat.getColor(this@InviteFriendsActivity, R.color.xl_market_class))
                    }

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
                })
                // Tapping the tab already shown skips the switch but still reports the selection.
                // For example, on tab 0 a tap on tab 2 calls switchFragment(0, 2) and sets
                // lastFragment to 2.
                commonPagerTitleView.setOnClickListener {
                    if (lastFragment != index) {
                        switchFragment(lastFragment, index)
                        lastFragment = index
                    }
                    mFragmentContainerHelper.handlePageSelected(index)
                }
                return commonPagerTitleView
            }

            // Returning null means no indicator is drawn under the titles, so selection shows only
            // through the title colours.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        // This helper is bound to the same MagicIndicator. Its handlePageSelected calls lead to
        // the onSelected and onDeselected colour changes.
        mFragmentContainerHelper = FragmentContainerHelper(findViewById<MagicIndicator>(R.id.magicIndicator))
    }

    private fun initFragment() {
        promotionArticlesFragment = PromotionArticlesFragment()
        promotionPosterFragment = PromotionPosterFragment()
        promotionVideoFragment = PromotionVideoFragment()
        fragmentList.add(promotionArticlesFragment)
        fragmentList.add(promotionPosterFragment)
        fragmentList.add(promotionVideoFragment)
        lastFragment = 0
        // Marks the first page visible before placing it. replace clears whatever is already in
        // contentBox.
        fragmentList[lastFragment].userVisibleHint = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentBox, fragmentList[lastFragment])
            .show(fragmentList[lastFragment])
            .commit()
    }

    /**
     * Builds one transaction that hides the old fragment, adds the new one only if it is not added
     * yet, and shows it. Because of that check each fragment is added at most once and stays in
     * the manager while hidden. The caller passes differing indices, since equal ones would hide a
     * fragment and then show it again.
     */
    fun switchFragment(lastIndex: Int, index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragmentList[lastIndex].userVisibleHint = false
        transaction.hide(fragmentList[lastIndex])
        if (!fragmentList[index].isAdded) {
            transaction.add(R.id.contentBox, fragmentList[index])
        }
        fragmentList[index].userVisibleHint = true
        // commitAllowingStateLoss lets a switch go through even after the activity's state has
        // been saved, and such a change may be lost if the activity is later restored.
        transaction
            .show(fragmentList[index])
            .commitAllowingStateLoss()
    }
    companion object {
        const val TAG = "InviteFriendsActivity"
        /**
         * Takes any Context and starts this screen with an explicit intent that carries no extras.
         */
        fun starter(ctx: Context) {
            ctx.startActivity(Intent(ctx, InviteFriendsActivity::class.java))
        }
    }
}
