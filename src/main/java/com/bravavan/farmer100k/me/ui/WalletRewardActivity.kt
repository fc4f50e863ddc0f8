/*
 * Screen titled with xl_week_reward that shows a single WeekRewardFragment in contentBox, set up
 * from initView.
 */
package com.bravavan.farmer100k.me.ui

import android.content.Context
import android.content.Intent

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity

class WalletRewardActivity : BaseUIActivity() {
    companion object {
        const val TAG = "WalletDetailsActivity"
        fun starter(ctx: Context) {
            Intent(ctx, WalletRewardActivity::class.java).apply {
                ctx.startActivity(this)
            }
        }
    }

    override fun getTitleId() = R.string.xl_week_reward
    override fun getContentViewId() = R.layout.activity_week_reward

    override fun initView() {
        super.initView()
        initFragment()
    }

    private fun initFragment() {
        val fragment = WeekRewardFragment()
        // Marks the fragment as visible to the user up front, since no pager sets this hint here.
        fragment.userVisibleHint = true
        // replace swaps out anything already in contentBox, so contentBox holds only this
        // fragment.
        supportFragmentManager.beginTransaction().replace(R.id.contentBox, fragment).apply {
            show(fragment)
        }.commit()
    }
}
