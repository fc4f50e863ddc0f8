/*
 * Shows a titleless, centred loading dialog with a GIF loaded by Glide and a tip line. Outside
 * taps never close it, and it is cancelable by default. showLoading and dismissLoading only call
 * show or dismiss when the shown state would change.
 */
package com.bravavan.farmer100k.common.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R

class LoadingDialog(context: Context) : Dialog(context){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        initAttribute()
        initView()
    }

    private fun initAttribute() {
        val window = window
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent) //消除边角
            window.setWindowAnimations(R.style.LoadingDialogAnimStyle) //设置动画
            window.setGravity(Gravity.CENTER)
            window.attributes.dimAmount = 0.2f
        } //点击屏幕外侧不消失 false
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tipTextView).setText(context.getString(R.string.xl_loading_text))
        Glide.with(context) //设置本地图片
            .load(R.drawable.common_img_loading_gif) //设置显示图片
            .into(findViewById<ImageView>(R.id.loadingView))
    }

    /**
     * show() runs first because onCreate, which inflates the layout, happens on the first show.
     * The tip is then reset to the default text so an earlier tip does not stay, and it is
     * replaced only by a non-empty tip.
     */
    fun showLoading(tip: String? = null) {
        if (!isShowing) {
            show()
        }
        findViewById<TextView>(R.id.tipTextView).setText(context.getString(R.string.xl_loading_text))
        tip?.let {
            if (it.isNotEmpty()) {
                findViewById<TextView>(R.id.tipTextView).setText(it)
            }
        }
    }

    fun dismissLoading() {
        if (isShowing) {
            dismiss()
        }
    }

}
