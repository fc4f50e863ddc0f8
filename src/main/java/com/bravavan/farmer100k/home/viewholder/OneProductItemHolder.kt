/*
 * Binds one product entry into an item_one_product row, filling in an image, a title, a subtitle
 * and an introduction. A tap on the whole row box passes the bound entry to oneProductListener.
 */
package com.bravavan.farmer100k.home.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.OneProductDetailsRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

class OneProductItemHolder(
    private val parent: ViewGroup,
    var oneProductListener: OneProductListener? = null
) : BaseViewHolder<OneProductDetailsRsp>(parent, R.layout.item_one_product) {

    private var productBox: LinearLayout = getView(R.id.productBox)

    private var goodImg: ImageView = getView(R.id.goodImg)
    private var productTitle: TextView = getView(R.id.productTitle)
    private var productSubTitle: TextView = getView(R.id.productSubTitle)
    private var productDetails: TextView = getView(R.id.productDetails)

    override fun setData(data: OneProductDetailsRsp) {
        super.setData(data)
        data.run {

            // The listener is set again on each bind so that a recycled row reports its current
            // product. Taps are ignored while oneProductListener is null.
            productBox.setOnClickListener { oneProductListener?.enter(data) }

            Glide.with(parent.context)
                .load(data.image)
                .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
                .error(R.drawable.xl_place_holder_fillet_square_shape)
                .into(goodImg)

            productTitle.text = data.title
            productSubTitle.text = data.sub_title
            // The third text line takes the product's introduction field.
            productDetails.text = data.introduction

        }

    }

    /**
     * The owner of the list implements this to act on the tapped product.
     */
    interface OneProductListener {
        fun enter(rsp: OneProductDetailsRsp)
    }

}
