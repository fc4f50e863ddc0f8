/*
 * Binds one partner-bonus row, showing its created_at time and its bonus amount prefixed with "+".
 * Nothing else is shown.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.WeekRewardRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * <pre>
 *     desc   : 优效合伙奖金列表
 * </pre>
 */
class WalletRewardItemHolder(private val parent: ViewGroup) : BaseViewHolder<WeekRewardRsp.RewardDetail>(parent, R.layout.item_wallet_reward) {
    private lateinit var time: TextView
    private lateinit var bounds: TextView

    init {
        time = getView(R.id.time)
        bounds = getView(R.id.bounds)
    }

    /**
     * Both fields are overwritten on every bind, so a recycled holder shows no leftover values.
     */
    override fun setData(data: WeekRewardRsp.RewardDetail) {
        super.setData(data)
        time.text = data.created_at
        bounds.text ="+"+ data.bonus
    }
}
