/*
 * Shows a centred, cancelable share card for a product: its image, formatted price, bean rewards,
 * monthly sales, name and a QR-code bitmap. showShare opens the dialog and then fills every view.
 * The save button hands the shareView card to whatever listener was set, so the caller decides
 * what to do with that view.
 */
package com.bravavan.farmer100k.store.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.dialog.BaseAttributeDialog
import common.base.ext.gone
import common.base.ext.visible

class ProductShareDialog(context: Context) : BaseAttributeDialog(context) {
    private var saveAndShareListener: ((view: View) -> Unit)? = null

    /**
     * The dialog takes 75% of the screen width with a 0.4 dim, and can be dismissed by back press
     * or by touching outside.
     */
    override fun initAttribute() {
        super.initAttribute()
        mGravity = Gravity.CENTER
        mWindowAnim = R.style.dialogWindowAnim
        showWidth = 0.75f
        mDimAmount = 0.4f
        isCanceled = true
        isTouch = true
    }

    override fun getLayoutId() = R.layout.dialog_product_share

    override fun initView() {
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            // Passes the card view rather than the dialog, so the listener receives only the share
            // content.
            saveAndShareListener?.invoke(findViewById<CardView>(R.id.shareView))
        }
    }

    fun setSaveAndShareListener(listener: (view: View) -> Unit) {
        saveAndShareListener = listener
    }

    /**
     * show() runs first, so the views are populated after the dialog is already visible.
     */
    fun showShare(imgUrl: String, title: String?, price: String?, send_gold: Float, sale_num: Int, qrCode: Bitmap?, send_integral : String? = null) {
        show()
        Glide.with(context).load(imgUrl).placeholder(R.drawable.xl_place_holder_square_shape).error(R.drawable.xl_place_holder_square_shape).into(findViewById<ImageView>(R.id.productImg))

        // If price is null, the formatted text contains "null".
        val priceStr = String.format(context.getString(R.string.xl_yuan) , price)
        val ss = SpannableString(priceStr)

        // Bold and enlarge the integer part of the price
        val indexOf =  if(ss.contains(".")) {
                ss.indexOf(".")
            }else {
                ss.length
            }

        ss.setSpan(StyleSpan(Typeface.BOLD), 1, indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(AbsoluteSizeSpan(20 , true) , 1 , indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.goodPrice).text = ss

        // A null send_integral hides the silver line entirely; any other value shows the line with
        // its formatted text.
        if(null != send_integral) {
            findViewById<TextView>(R.id.goodSilver).visible()
            findViewById<TextView>(R.id.goodSilver).text = String.format(context.getString(R.string.xl_give_silver_bean) , send_integral)
        }
        if(null == send_integral){
            findViewById<TextView>(R.id.goodSilver).gone()
        }

        findViewById<TextView>(R.id.goodGold).text = String.format(context.getString(R.string.xl_give_gold_bean) ,send_gold)
        findViewById<TextView>(R.id.goodSale).text = String.format(context.getString(R.string.xl_monthly_sales) ,sale_num)
        findViewById<TextView>(R.id.goodName).text = title

        Glide.with(context).load(qrCode).placeholder(R.drawable.xl_place_holder_square_shape).error(R.drawable.xl_place_holder_square_shape).into(findViewById<ImageView>(R.id.userQRCODE))
    }
}
