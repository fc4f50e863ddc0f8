/*
 * Binds one entry of a bonus ranking list into an item_bonus row, showing a rank marker, a round
 * avatar, the name, level, phone and an amount. The adapter calls setData for each visible row.
 * The rank is taken from the holder's adapter position, so the order of the adapter's list is the
 * ranking. typeId chooses which amount field fills the last column.
 */
package com.bravavan.farmer100k.home.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.BonusListRsp
import com.bravavan.farmer100k.me.data.PromotionArticlesListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import common.base.ext.invisible
import common.base.ext.visible
import common.base.util.LogUtil

class BonusItemHolder(
    private val parent: ViewGroup,
    var typeId: Int,
    var onItemClickListener: ((PromotionArticlesListRsp) -> Unit)? = null
) : BaseViewHolder<BonusListRsp.BonusDetail>(parent, R.layout.item_bonus) {

    /**
     * View references are looked up once, when the holder is built, and reused each time a
     * recycled row is bound.
     */
    private var positionImg: ImageView = getView(R.id.positionImg)
    private var positionText: TextView = getView(R.id.positionText)
    private var userImg: ImageView = getView(R.id.userImg)
    private var userName: TextView = getView(R.id.userName)
    private var userLevel: TextView = getView(R.id.userLevel)
    private var userPhone: TextView = getView(R.id.userPhone)
    private var bonus: TextView = getView(R.id.bonus)


    override fun setData(data: BonusListRsp.BonusDetail) {
        super.setData(data)
        LogUtil.e("BonusItemHolder", "adapterPosition=${getAdapterPosition()}")
        // The first three ranks show a medal icon, the rest show their number
        when (getAdapterPosition()) {
            // Each branch sets both positionImg and positionText, because a recycled holder may
            // still show the state left by an earlier row.
            0 -> {
                positionImg.visible()
                positionText.invisible()
                positionImg.setImageResource(R.drawable.xl_one_icon)

            }
            1 -> {
                positionImg.visible()
                positionText.invisible()
                positionImg.setImageResource(R.drawable.xl_two_icon)

            }
            2 -> {
                positionImg.visible()
                positionText.invisible()
                positionImg.setImageResource(R.drawable.xl_three_icon)

            }
            else -> {
                positionImg.invisible()
                positionText.visible()
                // Adapter positions start at zero, so position 3 shows "4" and the numbers
                // continue after the three medals.
                positionText.text = "${getAdapterPosition() + 1}"
            }

        }


        data.run {

            // The same circular placeholder is shown while the avatar loads and when loading
            // fails.
            Glide.with(parent.context)
                .load(data.head)
                .placeholder(R.drawable.xl_place_holder_circle_shape)
                .error(R.drawable.xl_place_holder_circle_shape)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(userImg)

            userName.text = data.nickname
            // The level name is shown in square brackets, so a level_name of "A" is shown as
            // "[A]".
            userLevel.text = "[${data.level_name}]"
            userPhone.text = data.mobile

            // A typeId of 3 shows gold_point; every other value shows bonus.
            if (typeId == 3) {
                // The this@BonusItemHolder label is needed because, inside data.run, a plain
                // `bonus` would mean the data's bonus field and not the TextView.
                this@BonusItemHolder.bonus.text = data.gold_point
            } else {
                this@BonusItemHolder.bonus.text = data.bonus
            }


        }

    }

}
