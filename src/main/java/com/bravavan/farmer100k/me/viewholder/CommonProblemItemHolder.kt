/*
 * Binds one FAQ row that expands to reveal its answer. The expanded flag lives on the
 * CommonProblemRsp item itself, so setData restores each row's open or closed state when views are
 * recycled. The click handler flips the view and that flag together.
 */
package com.bravavan.farmer100k.me.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.me.data.CommonProblemRsp
import com.jude.easyrecyclerview.adapter.BaseViewHolder

import common.base.ext.gone
import common.base.ext.visible

/**
 * Describe: 常见问题
 */
class CommonProblemItemHolder(
    private val parent: ViewGroup
) : BaseViewHolder<CommonProblemRsp>(parent, R.layout.item_common_problem) {

    /**问题栏*/
    private val problemBox = getView<LinearLayout>(R.id.problemBox)

    /**箭头图标*/
    private val arrowImg = getView<ImageView>(R.id.arrowImg)

    /**问题*/
    private val quesTv = getView<TextView>(R.id.quesTv)

    /**折叠布局*/
    private val expandLayout = getView<LinearLayout>(R.id.expandLayout)

    /**回答*/
    private val ansTv = getView<TextView>(R.id.ansTv)

    public override fun setData(data: CommonProblemRsp) {
        super.setData(data)

        // Questions are numbered from the zero-based dataPosition plus one, so position 0 shows
        // "1、" followed by the question.
        quesTv.text = "${dataPosition + 1}、${data.question}"
        ansTv.text = data.answer
        if (!data.isExpand) {
            arrowImg.setImageResource(R.drawable.xl_down_arrow)
            expandLayout.gone()
        } else {
            arrowImg.setImageResource(R.drawable.xl_top_arrow)
            expandLayout.visible()
        }

        problemBox.setOnClickListener {
            // The toggle reads the current visibility instead of isExpand and then writes isExpand
            // to match, so the model stays in step for the next bind.
            if (expandLayout.visibility == View.GONE) {
                expandLayout.visible()
                data.isExpand = true
            } else {
                expandLayout.gone()
                data.isExpand = false
            }
            if (!data.isExpand) {
                arrowImg.setImageResource(R.drawable.xl_down_arrow)
            } else {
                arrowImg.setImageResource(R.drawable.xl_top_arrow)
            }
        }
    }
}
