/*
 * Shows promotion articles as a tab strip over a pager, one tab and page per category. lazyLoad
 * asks InviteFriendsVM for the category list, and the observer in dataObserver builds both the
 * indicator and the pager from the same list, so tab i always matches page i. Each page is a
 * PromotionArticlesListFragment created from that category's id and name. A null result, a failure
 * or an exception only shows a toast and builds nothing. Tab clicks set the pager's current page,
 * and ViewPagerHelper.bind makes the indicator follow swipes.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.ViewPagerFragmentAdapter
import com.bravavan.farmer100k.common.base.ui.LazyLoadFragment
import com.bravavan.farmer100k.me.data.PromotionArticlesTypeRsp
import com.bravavan.farmer100k.me.vm.InviteFriendsVM
import common.base.annotation.BindViewModel
import common.base.ext.Toasts.toast
import common.base.ext.gone
import kotlinx.android.synthetic.main.fragment_promotion_articles.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class PromotionArticlesFragment : LazyLoadFragment() {
    companion object{
        const val TAG = "PromotionArticlesFragment"
    }
    @BindViewModel
    lateinit var inviteFriendsVM: InviteFriendsVM
    /**
     * Holds one child page per category, in the order of the category list, and is the list handed
     * to the pager adapter.
     */
    private val fragmentList: MutableList<Fragment> = mutableListOf()
    /**
     * Assigned only in initViewPager, so it must not be read before a successful load has arrived.
     */
    private lateinit var pagerAdapter: ViewPagerFragmentAdapter<Fragment>
    override fun initView() {

    }

    override fun initListener() {
        super.initListener()
    }

    /**
     * Only starts the request; the result comes back through promotionArticlesType, which
     * dataObserver watches.
     */
    override fun lazyLoad() {
        inviteFriendsVM.loadPromotionArticlesType()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(inviteFriendsVM.promotionArticlesType) {
            onSuccess { promotionArticlesTypeRsp ->
                if (promotionArticlesTypeRsp == null){
                    toast("获取文章分类失败")
                }else{
                    // Both views are built from the same list, so an index picked in one means the
                    // same category in the other.
                    initMagicIndicator(promotionArticlesTypeRsp)
                    initViewPager(promotionArticlesTypeRsp)
                }
            }
            onFailure { msg ->
                toast(msg ?: "获取文章分类失败")
            }
            onException {
                toast("获取文章分类异常")
            }
        }
    }

    internal fun initViewPager(items: List<PromotionArticlesTypeRsp>){
        // For an empty list, 0..-1 is an empty range, so no pages are added and the pager stays
        // empty.
        for (i in 0..items.size -1){
            // The category id is passed as a String, alongside the display name.
            fragmentList.add(PromotionArticlesListFragment.getInstance(items[i].id.toString(),items[i].name))
        }
        pagerAdapter = ViewPagerFragmentAdapter<Fragment>(childFragmentManager, fragmentList)
        viewpager.adapter = pagerAdapter
        // Setting the limit to the page count keeps every created page alive. With 4 categories
        // the limit is 4, so no page is destroyed while the user swipes.
        viewpager.offscreenPageLimit = fragmentList.size
    }

    internal fun initMagicIndicator(items: List<PromotionArticlesTypeRsp>){
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.run {
            // Adjust mode spreads the tabs over the navigator's width instead of letting them
            // scroll.
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return items.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val titleView = CommonPagerTitleView(context)
                    // Reuses the item_market_class layout with a null parent, then hides its image
                    // so each tab shows only text.
                    val view = LayoutInflater.from(context).inflate(R.layout.item_market_class, null)
                    val iv: ImageView = view.findViewById<ImageView>(R.id.title_img)
                    iv.gone()
                    val tv: TextView = view.findViewById<TextView>(R.id.title_text)
                    tv.text = items[index].name
                    tv.textSize = 13f
                    titleView.setContentView(view)
                    // Only selection changes the text colour; onLeave and onEnter are empty, so
                    // there is no gradual colour blend during a swipe.
                    titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                        override fun onSelected(index: Int, totalCount: Int) {
                            tv.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.xl_good_tag
                                )
                            )
                        }

                        override fun onDeselected(index: Int, totalCount: Int) {
                            tv.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.xl_market_class
                                )
                            )
                        }

                        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
                        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
                    }
                    titleView.setOnClickListener {
                        // index is the tab position captured from getTitleView, and it matches the
                        // page index because both lists have the same order.
                        viewpager.currentItem = index
                    }
                    return titleView
                }

                override fun getIndicator(context: Context): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    // MODE_EXACTLY draws the line at the fixed lineWidth, not at the width of the
                    // tab.
                    indicator.mode = LinePagerIndicator.MODE_EXACTLY
                    // dip2px converts dp to pixels. At density 2.0, 1.5dp becomes 3px and 20dp
                    // becomes 40px.
                    indicator.lineHeight = UIUtil.dip2px(context, 1.5).toFloat()
                    indicator.lineWidth = UIUtil.dip2px(context, 20.0).toFloat()
                    indicator.setColors(this@PromotionArticlesFragment.resources.getColor(R.color.xl_good_tag))
                    return indicator
                }
            }
        }
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection callbacks to the indicator, so the line and
        // the tab colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewpager)
    }

    /**
     * This layout supplies the viewpager and magicIndicator views that the synthetic imports refer
     * to.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_promotion_articles
    }
}
