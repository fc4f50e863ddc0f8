/*
 * Binds one IntegralGood into the item_integral_good row of a recycler list. setData loads the
 * image chosen by fetchImageUrl, fills the tag, title and styled price, and wires a click on
 * detailBox to the optional listener. The views are looked up once at construction, so each rebind
 * only rewrites their content.
 */
package com.bravavan.farmer100k.adapter.viewholder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.home.data.IntegralGood
import com.jude.easyrecyclerview.adapter.BaseViewHolder

class AdoptProductDetailsItemHolder (
    private val parent: ViewGroup,
    private var adoptProductDetailsListener: AdoptProductDetailsListener? = null):BaseViewHolder<IntegralGood>(parent, R.layout.item_integral_good) {

    private var goodImg : ImageView? = getView(R.id.thumb)
    private var goodTag : TextView? = getView(R.id.goodTag)
    private var goodName : TextView? = getView(R.id.title)
    private var goodPrice : TextView? = getView(R.id.price)
    private var detailBox : LinearLayout? = getView(R.id.detailBox)

    override fun setData(data: IntegralGood) {
        super.setData(data)
        val imageUrl = fetchImageUrl(data.first_image, data.image)

        goodImg?.apply {
            // The same square drawable is shown while loading and when loading fails, including
            // for an empty URL.
            Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(this)
        }

        goodTag?.apply {
            text = String.format(context.getString(R.string.xl_back_gold), data.send_gold)
        }

        goodName?.apply {
            text = data.title
        }

        // This local goodPrice hides the TextView field of the same name, so the field is reached
        // below as this.goodPrice.
        var goodPrice : CharSequence? = String.format(parent.context.getString(R.string.xl_yuan), data.min_price)
        goodPrice = SpannableString(goodPrice).apply {
            // Bold and 20dp size span from index 1 up to the first dot, or to the end if there is
            // none. For a six-character text with its dot at index 3, indices 1 and 2 are styled.
            val index = if (contains(".")) {
                indexOf(".")
            } else {
                length
            }
            setSpan(StyleSpan(Typeface.BOLD), 1 , index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(20, true), 1, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        this.goodPrice?.apply {
            text = goodPrice
        }

        detailBox?.apply {
            // The listener is set again on each bind, so a recycled row reports the item it now
            // shows.
            setOnClickListener {
                adoptProductDetailsListener?.enter(data)
            }
        }

    }

    /**
     * With a null or blank first_image, returns the text before the first comma of image, so
     * "a.jpg,b.jpg" gives "a.jpg". Any exception gives an empty string.
     */
    private fun fetchImageUrl(first_image: String?, image: String): String? {
        return try {
            if (first_image.isNullOrBlank()) {
                image.split(",")[0]
            } else {
                first_image
            }
        } catch (e: Exception) {
            ""
        }
    }

    interface AdoptProductDetailsListener{
        fun enter(rsp: IntegralGood)
    }

}
