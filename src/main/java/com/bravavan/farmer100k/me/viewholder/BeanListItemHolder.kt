/*
 * Binds one bean-income row: circular source avatar, title, amount, creation time and a bean icon.
 * The beanType fixed at construction selects the gold icon when it is 1 and the silver icon for
 * any other value, for every row this holder binds. A tap on beanBox passes the bound Details to
 * the optional BeanOperationListener.
 */
package com.bravavan.farmer100k.me.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.BeanListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * Describe: 收豆列表
 */
class BeanListItemHolder(
    private val parent: ViewGroup,
    private val beanType: Int,
    private var beanOperationListener: BeanOperationListener? = null
) :
    BaseViewHolder<BeanListRsp.Details>(parent, R.layout.item_bean_list) {

    private val beanBox = getView<LinearLayout>(R.id.beanBox)

    /**收豆来源头像*/
    private val beanImg = getView<ImageView>(R.id.beanImg)

    /**收豆来源*/
    private val beanName = getView<TextView>(R.id.beanName)

    /**收豆数量*/
    private val beanMoney = getView<TextView>(R.id.beanMoney)

    /**收豆时间*/
    private val beanTime = getView<TextView>(R.id.beanTime)

    /**金豆银豆图标*/
    private val beanIcon = getView<ImageView>(R.id.beanIcon)

    public override fun setData(data: BeanListRsp.Details) {
        super.setData(data)

        // A null head loads a null model, so the placeholder replaces a recycled row's avatar.
        loadCircleImage(parent.context, data.head, beanImg)

        beanName.text = data.title

        // A point of 20 is shown as "+ 20".
        beanMoney.text = "+ ${data.point}"

        beanTime.text = data.created_at

        beanBox.setOnClickListener {
            beanOperationListener?.enter(data)
        }

        if (beanType == 1) {
            beanIcon.setImageResource(R.drawable.xl_gold_bean)
        } else {
            beanIcon.setImageResource(R.drawable.xl_silver_bean)
        }
    }

    /**
     * The same circle placeholder is used while loading and on failure, and DiskCacheStrategy.ALL
     * keeps both the fetched and the transformed image on disk before the circle crop is shown.
     */
    private fun loadCircleImage(
        context: Context,
        url: Any?,
        imageView: ImageView
    ) {
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.xl_place_holder_circle_shape)
            .error(R.drawable.xl_place_holder_circle_shape)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .circleCrop()
            .into(imageView)
    }

    /**
     * The owner implements this to react to a row tap; enter receives the Details captured when
     * that row was last bound.
     */
    interface BeanOperationListener {
        fun enter(bean: BeanListRsp.Details)
    }
}
