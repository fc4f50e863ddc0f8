/*
 * Binds one GoodsDetailsList.Details into the item_hot_good row of a recycler list. setData loads
 * the image picked by fetchImageUrl and fills the title, a styled price, the sale count and the
 * gold and silver bean amounts. The views are looked up once at construction, and each ?.apply
 * skips a view that was not found. This holder has no click handling.
 */
package com.bravavan.farmer100k.adapter.viewholder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.store.data.GoodsDetailsList
import com.jude.easyrecyclerview.adapter.BaseViewHolder

class ProductDetailsItemHolder(
    private val parent: ViewGroup
):BaseViewHolder<GoodsDetailsList.Details>(parent, R.layout.item_hot_good) {

    private var goodImg : ImageView? = getView(R.id.thumb)
    private var goodName : TextView? = getView(R.id.title)
    private var goodPrice : TextView? = getView(R.id.price)
    private var saleNum : TextView? = getView(R.id.saleNum)
    private var goldBean : TextView? = getView(R.id.goldBeanNum)
    private var silverBean : TextView? = getView(R.id.silverBeanNum)

    override fun setData(data: GoodsDetailsList.Details) {
        super.setData(data)

        val imageUrl = fetchImageUrl(data.first_image, data.image)
        goodImg?.apply{
            // Glide shows the square placeholder both during loading and on failure.
            Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.xl_place_holder_square_shape)
                .error(R.drawable.xl_place_holder_square_shape)
                .into(this)
        }

        goodName?.apply {
            text = data.title
        }

        // The local goodPrice hides the TextView field, which is why the field is written as
        // this.goodPrice below.
        var goodPrice : CharSequence? = String.format(parent.context.getString(R.string.xl_yuan), data.min_price)
        goodPrice = SpannableString(goodPrice).apply {
            // Styling starts at index 1, which leaves the first character plain, and stops before
            // the first dot. With no dot, it runs to the end, so a whole price such as "x25" bolds
            // "25".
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

        saleNum?.apply {
            // A null sale_num is shown as "0".
            text = String.format(context.getString(R.string.xl_sale_num), (data.sale_num ?: "0"))
        }

        goldBean?.apply {
            text = String.format(context.getString(R.string.xl_gold_bean), data.send_gold)
        }
        silverBean?.apply {
            text = String.format(context.getString(R.string.xl_silver_bean), data.send_integral)
        }

    }

    /**
     * Returns the text before the first comma of image when first_image is null or blank.
     * Otherwise it returns first_image unchanged, and any exception yields an empty string.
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

}
