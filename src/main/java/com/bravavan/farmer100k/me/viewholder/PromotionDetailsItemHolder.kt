/*
 * Binds one promoted-user row showing the nickname, the mobile number and the card text. The card
 * text is compared with the exact string "已实名" to pick one of two colors, so any other value, null
 * included, gets the second color.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.PromotionDetailsRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * Describe: 推广详情
 */
class PromotionDetailsItemHolder(private val parent: ViewGroup) :
    BaseViewHolder<PromotionDetailsRsp.Details>(parent, R.layout.item_promotion_details) {

    /**昵称*/
    private val nickName = getView<TextView>(R.id.nickName)

    /**电话号码*/
    private val phoneNumber = getView<TextView>(R.id.phoneNumber)

    /**是否实名*/
    private val realName = getView<TextView>(R.id.realName)

    public override fun setData(data: PromotionDetailsRsp.Details) {
        super.setData(data)

        nickName.text = data.nickname

        phoneNumber.text = data.mobile

        realName.text = data.card
        // Both branches set a color, so a recycled row never keeps the color left by a previous
        // item.
        if (data.card == "已实名") {
            realName.setTextColor(parent.context.resources.getColor(R.color.xl_adopted_ongoing))
        } else {
            realName.setTextColor(parent.context.resources.getColor(R.color.xl_market_class))
        }
    }
}
