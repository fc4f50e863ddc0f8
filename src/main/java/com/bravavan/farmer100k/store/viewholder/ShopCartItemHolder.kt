/*
 * Binds one shopping-cart entry into a list row and turns user edits into in-place changes to that
 * entry. Title, ￥-prefixed price, quantity, spec label and selected state come from the
 * ShopCartRsp, and Glide loads the image with one drawable for both placeholder and error. Row
 * taps, select-icon taps and quantity changes each mutate the bound object, then pass it to the
 * optional ShopCartListener.
 */
package com.bravavan.farmer100k.store.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.store.data.ShopCartRsp
import com.bravavan.farmer100k.view.QuantityLayout
import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView

class ShopCartItemHolder(private val parent: ViewGroup, var shopCartListener: ShopCartListener? = null) :
    BaseViewHolder<ShopCartRsp>(
        parent, R.layout.item_shop_cart
    ) {

    private val goodBox: LinearLayout = getView(R.id.goodBox)
    private val isSelect: ImageView = getView(R.id.isSelect)
    private val goodTitle: TextView = getView(R.id.goodTitle)
    private val goodPrice: TextView = getView(R.id.goodPrice)
    private val skuType: TextView = getView(R.id.skuType)
    private val goodNum: QuantityLayout = getView(R.id.goodNum)
    private val goodImg: RoundedImageView = getView(R.id.goodImg)
    override fun setData(data: ShopCartRsp) {
        super.setData(data)
        goodTitle.text = data.title
        goodPrice.text = "￥${data.price}"
        goodNum.quantity = data.product_num
        isSelect.isSelected = data.isSelect
        Glide.with(parent.context)
            .load(fetchImageUrl(data.first_image, data.image ?: ""))
            .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
            .error(R.drawable.xl_place_holder_fillet_square_shape)
            .into(goodImg)

        goodBox.setOnClickListener {
            // Row and icon share this toggle: the view flips first and the record copies it, so
            // both agree. For example, an unselected row becomes selected, data.isSelect becomes
            // true, and updateShopCart fires.
            isSelect.isSelected = !isSelect.isSelected
            data.isSelect = isSelect.isSelected
            shopCartListener?.updateShopCart(data)
        }

        isSelect.setOnClickListener {
            isSelect.isSelected = !isSelect.isSelected
            data.isSelect = isSelect.isSelected
            shopCartListener?.updateShopCart(data)
        }

        goodNum.setQuantityChangeListener {
            // The new count is stored on the record before the listener sees it.
            data.product_num = it
            shopCartListener?.updateShopCart(data)
        }

        skuType.text = "规格:${data.product_spec_cn}"


    }


    // Falls back to the first entry of the comma-separated image list when no first image is set
    private fun fetchImageUrl(firstImg: String?, img: String): String {
        // For firstImg null or blank and img "a.jpg,b.jpg" the result is "a.jpg". An img with no
        // comma is returned whole, and any exception yields an empty string.
        return try {
            if (firstImg.isNullOrBlank()) img.split(",")[0] else firstImg
        } catch (e: Exception) {
            ""
        }
    }

    interface ShopCartListener {
        fun updateShopCart(data: ShopCartRsp)
    }
}
