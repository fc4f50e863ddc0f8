/*
 * Binds one news entry into an item_news row, filling in the rounded image, the title and the
 * time. A tap anywhere on the row box passes the bound entry to newsListener.
 */
package com.bravavan.farmer100k.home.viewholder

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.NewListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

class NewsItemHolder(
    private val parent: ViewGroup, var newsListener: NewsListener? = null
) : BaseViewHolder<NewListRsp.Details>(parent, R.layout.item_news) {

    private var newsBox: LinearLayout = getView(R.id.newsBox)

    private var newsImg: RoundedImageView = getView(R.id.newsImg)
    private var newsTitle: TextView = getView(R.id.newsTitle)
    private var newsDetails: TextView = getView(R.id.newsDetails)

    override fun setData(data: NewListRsp.Details) {
        super.setData(data)
        data.run {

            // The listener is replaced on every bind so that taps match the item currently shown.
            // A null newsListener makes the tap a no-op.
            newsBox.setOnClickListener { newsListener?.enter(data) }

            Glide.with(parent.context)
                    .load(data.image)
                    .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
                    .error(R.drawable.xl_place_holder_fillet_square_shape)
                    .into(newsImg)

            newsTitle.text = data.title
            // The second line of text shows the entry's time field, not a body text.
            newsDetails.text = data.time


        }

    }

    /**
     * The owner of the list implements this to open the tapped news entry.
     */
    interface NewsListener {
        fun enter(rsp: NewListRsp.Details)
    }

}
