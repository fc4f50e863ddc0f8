/*
 * Binds one promotion article row: it loads the article image with a square placeholder, shows the
 * title, and tags the row with the holder-wide typeName rather than a value from the item. A tap
 * anywhere on itemBox hands the bound item to onItemClickListener, which the owner may set or
 * replace after construction.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.PromotionArticlesListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * Describe: 推广专区文章类型列表
 */
class ArticlesItemHolder(
    private val parent: ViewGroup,
    var typeName: String? = null,
    var onItemClickListener: ((PromotionArticlesListRsp) -> Unit)? = null
) :
    BaseViewHolder<PromotionArticlesListRsp>(parent, R.layout.item_promotion_articles) {

    private val itemBox = getView<LinearLayout>(R.id.itemBox)

    /**文章图*/
    private val articlesImg = getView<ImageView>(R.id.articlesImg)

    /**文章名*/
    private val articlesName = getView<TextView>(R.id.articlesName)

    /**文章类型*/
    private val articlesType = getView<TextView>(R.id.articlesType)

    public override fun setData(data: PromotionArticlesListRsp) {
        super.setData(data)

        Glide.with(parent.context)
            .load(data.image)
            .placeholder(R.drawable.xl_place_holder_square_shape)
            .error(R.drawable.xl_place_holder_square_shape)
            .into(articlesImg)

        articlesName.text = data.title
        // typeName is read at bind time, so a row shows the value held when it was last bound, and
        // a null value prints literally as "#null".
        articlesType.text = "#${typeName}"

        // The listener is resolved when the tap happens, not at bind time, so a null listener
        // makes the tap do nothing.
        itemBox.setOnClickListener {
            onItemClickListener?.invoke(data)
        }
    }
}
