/*
 * Shows a centred confirmation dialog asking whether to delete a cart item, with a cancel button
 * that closes it and a confirm button that runs the callback registered through
 * setSureDeleteListener.
 */
package com.bravavan.farmer100k.store.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog

class ShopCartDeleteDialog(context: Context) : BaseAttributeDialog(context) {

    //region 确定删除点击事件
    private var sureDeleteListener: (() -> Unit)? = null

    fun setSureDeleteListener(listener: () -> Unit) {
        this.sureDeleteListener = listener
    }
    //endregion

    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.CENTER
        mWindowAnim = R.style.dialogWindowAnim
        showWidth = 0.75F
    }

    override fun getLayoutId() = R.layout.dialog_change_order

    override fun initView() {
        findViewById<TextView>(R.id.displayText).text = "是否删除商品"
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            this.dismiss()
        }
        findViewById<TextView>(R.id.sureBtn).setOnClickListener {
            // Confirming only invokes the listener and does not dismiss the dialog itself. If no
            // listener has been set, the click does nothing.
            this.sureDeleteListener?.invoke()
        }
    }

}
