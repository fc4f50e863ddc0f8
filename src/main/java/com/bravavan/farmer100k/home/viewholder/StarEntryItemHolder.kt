/*
 * Binds one star entry into a row. It reuses the item_one_product layout, so it finds the same
 * view ids as the product holder. A tap on the row box passes the bound entry to
 * starEntryListener.
 */
package com.bravavan.farmer100k.home.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.StarEntryDetailsRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

class StarEntryItemHolder(
    private val parent: ViewGroup,
    var starEntryListener: StarEntryListener? = null
) : BaseViewHolder<StarEntryDetailsRsp>(parent, R.layout.item_one_product) {

    private var productBox: LinearLayout = getView(R.id.productBox)

    private var goodImg: ImageView = getView(R.id.goodImg)
    private var productTitle: TextView = getView(R.id.productTitle)
    private var productSubTitle: TextView = getView(R.id.productSubTitle)
    private var productDetails: TextView = getView(R.id.productDetails)

    override fun setData(data: StarEntryDetailsRsp) {
        super.setData(data)
        data.run {

            // The listener is set again on each bind so that recycled rows report their current
            // entry. A null listener makes the tap do nothing.
            productBox.setOnClickListener { starEntryListener?.enter(data) }

            Glide.with(parent.context)
                .load(data.image)
                .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
                .error(R.drawable.xl_place_holder_fillet_square_shape)
                .into(goodImg)

            // This entry type supplies name and desc where a product supplies title and
            // introduction.
            productTitle.text = data.name
            productSubTitle.text = data.sub_title
            productDetails.text = data.desc

        }

    }

    interface StarEntryListener {
        fun enter(rsp: StarEntryDetailsRsp)
    }

}
