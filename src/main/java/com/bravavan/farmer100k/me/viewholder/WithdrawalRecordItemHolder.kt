/*
 * Binds one withdrawal record row, showing the creation time, the amount, and a status label whose
 * text and colour depend on order_status. Only statuses 1, 3 and 4 are mapped, each to its own
 * text and colour resource.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.WithdrawalRecordRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

/**
 * <pre>
 *     desc   : 提现记录列表
 * </pre>
 */
class WithdrawalRecordItemHolder(private val parent: ViewGroup) : BaseViewHolder<WithdrawalRecordRsp.Details>(parent, R.layout.item_withdrawal_record) {
    private lateinit var time: TextView
    private lateinit var money: TextView
    private lateinit var state: TextView

    init {
        time = getView(R.id.time)
        money = getView(R.id.money)
        state = getView(R.id.state)
    }

    override fun setData(data: WithdrawalRecordRsp.Details) {
        super.setData(data)
        time.text = data.created_at
        // pay_price is shown as given, with no sign or currency formatting.
        money.text = data.pay_price
        // There is no branch for other values such as 2. In those cases the state text and colour
        // keep whatever the previously bound row set.
        when(data.order_status){
            1 ->{
                state.text = "审核中"
                state.setTextColor(parent.context.resources.getColor(R.color.xl_market_class))
            }
            3 ->{
                state.text = "提现成功"
                state.setTextColor(parent.context.resources.getColor(R.color.xl_adopted_ongoing))
            }
            4 ->{
                state.text = "审核拒绝"
                state.setTextColor(parent.context.resources.getColor(R.color.xl_good_price))
            }
        }
    }
}
