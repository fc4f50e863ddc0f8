/*
 * Builds a titleless dialog whose layout, gravity, window animation, width fraction, dim level and
 * cancel behaviour come from a subclass. onCreate keeps a fixed order: check and set the layout,
 * let initAttribute adjust the fields, apply them to the window in initWindow, then run initView
 * and initListener. The fields are read only in initWindow, so changes made after onCreate are not
 * applied by this class.
 */
package com.bravavan.farmer100k.common.base.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import androidx.annotation.LayoutRes
import com.bravavan.farmer100k.R

abstract class BaseAttributeDialog(context: Context) : Dialog(context){
    //dialog gravity
    var mGravity = Gravity.CENTER
    //dialog window Animation
    var mWindowAnim = R.style.dialogWindowAnim
    //dialog width
    var showWidth = 0.7f
    //dialog dim
    var mDimAmount = 0.3f
    //touch the outside of dialog to dismiss it
    var isTouch = false
    //cancel the dialog
    var isCanceled = true
    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun initView()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Zero is never a valid resource ID, so a subclass returning it fails here instead of
        // inside setContentView.
        if (0 == getLayoutId()) {
            throw Resources.NotFoundException("res ID not found!")
        }
        setContentView(getLayoutId())
        initAttribute()
        initWindow()
        initView()
        initListener()
    }

    open fun initAttribute() {}

    open fun initListener() {}

    private fun initWindow() {
        val window = window
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent) //消除边角
            window.setGravity(mGravity)
            window.setWindowAnimations(mWindowAnim)  //设置动画
            val point = Point()
            window.windowManager.defaultDisplay.getRealSize(point)
            window.attributes.width = (point.x * showWidth).toInt()
            window.attributes.dimAmount = mDimAmount  //设置灰度
        }
        setCancelable(isCanceled)
        setCanceledOnTouchOutside(isTouch)
    }

    /**
     * Sets the height as a fraction of the real screen height; for example, 0.5f on a 2340 px tall
     * display gives 1170.
     */
    fun setDialogHeight(scale: Float) {
        val window = window
        if (null != window) {
            val point = Point()
            window.windowManager.defaultDisplay.getRealSize(point)
            window.attributes.height = (point.y * scale).toInt()
        }
    }

    fun setSquareDialog() {
        val window = window
        if (null != window) {
            val point = Point()
            window.windowManager.defaultDisplay.getRealSize(point)
            // Copies the width set in initWindow, so this gives a square only when it is called
            // after onCreate has run.
            window.attributes.height = window.attributes.width
        }
    }

}
