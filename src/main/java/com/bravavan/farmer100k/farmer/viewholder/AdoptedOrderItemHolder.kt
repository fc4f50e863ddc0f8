/*
 * Binds one adopted-order entry into a list row: setData fills the order number, a day-only
 * creation date, a Glide-loaded product image, title, spec, lock period, price and a status badge,
 * then wires the row's box click to the optional OrderOperationListener. View fields are looked up
 * once at construction and reused on each rebind, so every setData call overwrites them from the
 * new item.
 */
package com.bravavan.farmer100k.farmer.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.farmer.data.AdoptedOrderListRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

import java.text.SimpleDateFormat

/**
 * orderOperationListener is mutable, so the owning adapter may assign it after the holder is
 * built; while it is null, row clicks do nothing.
 */
class AdoptedOrderItemHolder(private val parent: ViewGroup, var orderOperationListener: OrderOperationListener? = null)
    : BaseViewHolder<AdoptedOrderListRsp.Data>(parent, R.layout.item_adopted_order) {

    private val box: LinearLayout = getView(R.id.box)
    private val orderId: TextView = getView(R.id.orderId)
    private val orderTime: TextView = getView(R.id.orderTime)
    private val goodImg: ImageView = getView(R.id.goodImg)
    private val farmerName: TextView = getView(R.id.farmerName)
    private val goodName: TextView = getView(R.id.goodName)
    private val lockTime: TextView = getView(R.id.lockTime)
    private val allPrice: TextView = getView(R.id.allPrice)
    private val orderState: TextView = getView(R.id.orderState)

    override fun setData(data: AdoptedOrderListRsp.Data) {
        super.setData(data)
        orderId.text =  "订单编号:" + data.order_id

        val time = data.created_at

        if(time  != null) {

            // Reformats the server timestamp from the full pattern with seconds to a dotted
            // day-only pattern; when created_at is null or parsing yields no date, orderTime is
            // left as it was.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            val date = simpleDateFormat.parse(time)

            if(date!=null) {

                val timeDay = SimpleDateFormat("yyyy.MM.dd").format(date)
                orderTime.text = timeDay

            }
        }

        Glide.with(parent.context)
                .load(fetchImageUrl(data.first_image, data.first_image?:""))
                .placeholder(R.drawable.xl_place_holder_fillet_square_shape)
                .error(R.drawable.xl_place_holder_fillet_square_shape )
                .into(goodImg)
        farmerName.text = data.title
        goodName.text = data.product_spec_cn
        lockTime.text = "锁定期:" +data.cycle + "天"

        // buy_type 1 shows the total as a yuan amount with a leading sign; any other value shows
        // the same total followed by 金豆, so total_price 12.50 gives ￥12.50 or 12.50金豆.
        if (data.buy_type == 1) {
            allPrice.text = "￥" + data.total_price

        } else {
            allPrice.text = data.total_price + "金豆"
        }

        // Statuses 0 and 1 share the wait-pay style, 5 reuses the cancel colours, and 6 and 7
        // reuse the complete colours with their own labels; a status outside 0..7 leaves the
        // badge's text and style as set before.
        when (data.order_status) {
            0,1 -> {
                orderState.text = "待支付"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_wait_pay))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_wait_pay_shape)
            }
            2 -> {
                orderState.text = "进行中"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_ongoing))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_ongoing_shape)
            }
            3 -> {
                orderState.text = "已完成"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_complete))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_complete_shape)
            }
            4 -> {
                orderState.text = "已取消"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_cancel))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_cancel_shape)
            }
            5 -> {
                orderState.text = "已过期"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_cancel))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_cancel_shape)
            }
            6 -> {
                orderState.text = "已发货"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_complete))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_complete_shape)
            }
            7 -> {
                orderState.text = "已收货"
                orderState.setTextColor(context.resources.getColor(R.color.xl_adopted_complete))
                orderState.setBackgroundResource(R.drawable.xl_adopted_order_complete_shape)
            }

        }

        // The listener is set again on every bind so the lambda captures this row's current item
        // rather than one bound earlier.
        box.setOnClickListener {

            orderOperationListener?.enterOrder(data)

        }

    }


    /**
     * Returns imgUrl when it has non-blank text, otherwise the first comma-separated piece of
     * imgs, so null and "a.jpg,b.jpg" give "a.jpg"; any exception falls back to an empty string.
     */
    private fun fetchImageUrl(imgUrl: String?, imgs: String): String? {
        return try {
            if (imgUrl != null && imgUrl.isNotBlank()) {
                imgUrl
            } else imgs.split(",")[0]
        } catch (ex: Exception) {
            ""
        }

    }

    interface OrderOperationListener {
        fun enterOrder(order: AdoptedOrderListRsp.Data)
    }

}
