/*
 * Binds one wallet bill row, showing a title, an optional circular goods image, a signed amount
 * and a time. When goods_info has entries, the first entry's image and title replace the bill's
 * own title. When it is null or empty, a null model is loaded so the circle placeholder replaces
 * any image left by a recycled row. A tap on goodBox forwards the bill to the optional
 * WalletOperationListener.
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
import com.bravavan.farmer100k.me.data.WalletDetailsRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * <pre>
 *     desc   : 商城账单item
 * </pre>
 */
class WalletDetailsItemHolder(private val parent: ViewGroup, var walletOperationListener: WalletOperationListener? = null) : BaseViewHolder<WalletDetailsRsp.Details>(parent, R.layout.item_wallet_details) {
    private lateinit var goodBox: LinearLayout
    private lateinit var goodImg: ImageView
    private lateinit var goodName: TextView
    private lateinit var goodMoney: TextView
    private lateinit var goodTime: TextView

    init {
        goodBox = getView(R.id.goodBox)
        goodImg = getView(R.id.goodImg)
        goodName = getView(R.id.goodName)
        goodMoney = getView(R.id.goodMoney)
        goodTime = getView(R.id.goodTime)
    }

    override fun setData(data: WalletDetailsRsp.Details) {
        super.setData(data)
        // The bill's own title is the default and is overwritten only when a goods entry exists.
        goodName.text = data.title
        data.goods_info?.let {
            if (it.isNotEmpty()) {
                loadCircleImage(parent.context, fetchImageUrl(it[0].first_image, it[0].image ?: ""), goodImg)
                goodName.text = it[0].title
            }
        }
        // A null or empty goods_info loads a null model, so the circle placeholder replaces any
        // image left from a previous row.
        if (data.goods_info.isNullOrEmpty()) {
            loadCircleImage(parent.context, null, goodImg)
        }
       // Only spend_type 3 and 6 get a "+" prefix, and every other value gets "-". For example,
       // spend_type 6 with pay_price "8.50" shows "+8.50".
       when (data.spend_type){
            1, 2 ,4,5-> goodMoney.text ="-"+data.pay_price
            3,6 -> goodMoney.text ="+"+data.pay_price
            else -> goodMoney.text ="-"+data.pay_price
        }
        goodTime.text = data.pay_at
        // The listener is set again on each bind so the click refers to the bill currently shown.
        goodBox.setOnClickListener { walletOperationListener?.enter(data) }
    }

    /**
     * 账单操作
     */
    interface WalletOperationListener {
        /**
         * 点击账单
         */
        fun enter(bill: WalletDetailsRsp.Details)
    }


    /**
     * Glide accepts any model here, so a null url shows the circle drawable, which serves as both
     * placeholder and error image. DiskCacheStrategy.ALL caches both the source and the
     * transformed image, and circleCrop trims the result to a circle.
     */
    private fun loadCircleImage(context: Context, url: Any?, imageView: ImageView){
        Glide.with(context).load(url)
                .placeholder(R.drawable.xl_place_holder_circle_shape).error(R.drawable.xl_place_holder_circle_shape).diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .into(imageView)
    }

    /**
     * Prefers a non-blank first_image. Otherwise it takes the text before the first comma in
     * image.
     */
    private fun fetchImageUrl(first_image: String?,image: String): String {
        try {
            // 处理空值
            if (first_image.isNullOrBlank())
                return image.split(",")[0]
            else return first_image
        } catch (e: Exception) {
            return ""
        }
    }
}
