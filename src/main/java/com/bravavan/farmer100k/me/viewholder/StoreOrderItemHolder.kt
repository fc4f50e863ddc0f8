/*
 * Binds one store-order row in a recycler list, showing the first goods entry, the order total,
 * and a status label with action buttons chosen from order_status and is_pay. The view references
 * are looked up once in init. setData rewrites them on every bind, because a recycled holder keeps
 * whatever the previous row set. Each action button forwards the currently bound order to the
 * optional OrderOperationListener. When no listener is attached, the clicks do nothing.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.StoreOrderListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

import common.base.ext.gone
import common.base.ext.visible

/**
 * <pre>
 *     desc   : 商城订单item
 * </pre>
 */
class StoreOrderItemHolder(private val parent: ViewGroup, var orderOperationListener: OrderOperationListener? = null) : BaseViewHolder<StoreOrderListRsp.Details>(parent, R.layout.item_store_order) {
    /**
     * View references cached by init, so that setData does not search the layout on each bind.
     */
    private lateinit var orderStatusDisplay: TextView
    private lateinit var goodImg: ImageView
    private lateinit var goodName: TextView
    private lateinit var goodPrice: TextView
    private lateinit var goodNum: TextView
    private lateinit var allOrderNum: TextView
    private lateinit var allOrderPrice: TextView
    private lateinit var actionDivider: View
    private lateinit var cancelOrder: TextView
    private lateinit var payOrder: TextView
    private lateinit var sureOrder: TextView
    private lateinit var deleteOrder: TextView
    private lateinit var lookLogistics: TextView

    /**
     * getView is the lookup helper of the list library's BaseViewHolder, and it runs once per
     * holder rather than once per row.
     */
    init {
        orderStatusDisplay = getView(R.id.orderStatusDisplay)
        goodImg = getView(R.id.goodImg)
        goodName = getView(R.id.goodName)
        goodPrice = getView(R.id.goodPrice)
        goodNum = getView(R.id.goodNum)
        allOrderNum = getView(R.id.allOrderNum)
        allOrderPrice = getView(R.id.allOrderPrice)
        actionDivider = getView(R.id.actionDivider)
        cancelOrder = getView(R.id.cancelOrder)
        payOrder = getView(R.id.payOrder)
        sureOrder = getView(R.id.sureOrder)
        deleteOrder = getView(R.id.deleteOrder)
        lookLogistics = getView(R.id.lookLogistics)
    }

    override fun setData(data: StoreOrderListRsp.Details) {
        super.setData(data)
        // Only the first goods entry is displayed. An empty goods list clears the goods views, and
        // the status, actions and listeners below are still set for this order.
        if (data.goods.size == 0) {
            // Loading the placeholder through Glide replaces any image, or pending load, left on
            // goodImg by the row this holder showed before.
            Glide.with(parent.context).load(R.drawable.xl_place_holder_square_shape).into(goodImg)
            goodName.text = ""
            goodPrice.text = ""
            goodNum.text = ""
            allOrderNum.text = ""
        } else {
            // The URL comes from fetchImageUrl, and the same square placeholder covers both the
            // loading state and a failed load.
            Glide.with(parent.context)
                    .load(fetchImageUrl(data.goods[0].first_image, data.goods[0].image ?: ""))
                    .placeholder(R.drawable.xl_place_holder_square_shape).error(R.drawable.xl_place_holder_square_shape)
                    .into(goodImg)
            goodName.text = data.goods[0].title
            goodPrice.text = String.format(parent.context.getString(R.string.xl_yuan), data.goods[0].sale_price)
            goodNum.text = "x" + data.goods[0].goods_num
            // The total count shows only the first entry's goods_num, so extra goods entries are
            // not added to it.
            allOrderNum.text = String.format(parent.context.getString(R.string.xl_all_good_num), data.goods[0].goods_num)
        }
        // The total is taken from the order's pay_price, so it is set even when the goods list is
        // empty.
        allOrderPrice.text = String.format(parent.context.getString(R.string.xl_all_good_price), data.pay_price)
        // This when has no else branch. For an order_status outside 1 to 5, the status text and
        // button visibility stay as the previous bound row left them.
        when (data.order_status) {
            1-> {
                // Under status 1, is_pay equal to 2 shows the cancel and pay actions. Any other
                // is_pay value hides every action and the divider.
                if (data.is_pay==2) {
                    orderStatusDisplay.text = "未支付"
                    visible(actionDivider)
                    visible(cancelOrder)
                    visible(payOrder)
                    gone(deleteOrder)
                    gone(lookLogistics)
                    gone(sureOrder)
                } else {
                    orderStatusDisplay.text = "未发货"
                    gone(actionDivider)
                    gone(cancelOrder)
                    gone(payOrder)
                    gone(deleteOrder)
                    gone(lookLogistics)
                    gone(sureOrder)
                }

            }
            // Status 2 offers only the logistics and confirm-receipt actions, with the divider
            // shown above them.
            2->{
                orderStatusDisplay.text = "已发货"
                visible(actionDivider)
                gone(cancelOrder)
                gone(payOrder)
                gone(deleteOrder)
                visible(lookLogistics)
                visible(sureOrder)
            }
            3-> {
                orderStatusDisplay.text = "已收货"
                gone(actionDivider)
                gone(cancelOrder)
                gone(payOrder)
                gone(deleteOrder)
                gone(lookLogistics)
                gone(sureOrder)
            }
            // Status 4 and status 5 below both hide the divider and leave delete as the only
            // action.
            4-> {
                orderStatusDisplay.text = "已取消"
                gone(actionDivider)
                gone(cancelOrder)
                gone(payOrder)
                visible(deleteOrder)
                gone(lookLogistics)
                gone(sureOrder)
            }
            5-> {
                orderStatusDisplay.text = "已过期"
                gone(actionDivider)
                gone(cancelOrder)
                gone(payOrder)
                visible(deleteOrder)
                gone(lookLogistics)
                gone(sureOrder)
            }
        }
        // The listeners are set again on every bind so each lambda captures the current data. A
        // recycled holder therefore never acts on an order it showed earlier.
        cancelOrder.setOnClickListener { orderOperationListener?.cancelOrder(data) }
        payOrder.setOnClickListener { orderOperationListener?.payOrder(data) }
        deleteOrder.setOnClickListener { orderOperationListener?.deleteOrder(data) }
        lookLogistics.setOnClickListener { orderOperationListener?.lookLogistics(data) }
        sureOrder.setOnClickListener { orderOperationListener?.sureOrder(data) }
    }

    /**
     * 订单操作
     */
    interface OrderOperationListener {
        /**
         * 取消订单
         */
        fun cancelOrder(order: StoreOrderListRsp.Details)

        /**
         * 去支付
         */
        fun payOrder(order: StoreOrderListRsp.Details)

        /**
         * 删除订单
         */
        fun deleteOrder(order: StoreOrderListRsp.Details)

        /**
         * 订单>查看物流
         */
        fun lookLogistics(order: StoreOrderListRsp.Details)

        /**
         * 订单>确认收货
         */
        fun sureOrder(order: StoreOrderListRsp.Details)

    }

    /**
     * Returns first_image when it is not null or blank. Otherwise it returns the part of image
     * before the first comma, so "a.jpg,b.jpg" gives "a.jpg" and an empty image gives "".
     */
    private fun fetchImageUrl(first_image: String?, image: String): String {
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
