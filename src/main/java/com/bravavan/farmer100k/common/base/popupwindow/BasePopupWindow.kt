/*
 * Wraps a PopupWindow whose content comes from the subclass and, each time it is shown, adds a
 * full-screen mask view to the window manager under the same window token as the anchor. Every
 * show path goes through showAtLocation or showAsDropDown, which add the mask before showing the
 * popup. Dismiss and the Back/Home key listener remove the mask. maskView holds the current mask,
 * and animStyle is shared so the mask animates with the popup.
 */
package com.bravavan.farmer100k.common.base.popupwindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * @Description 业务说明: 基础通用popup抽象封装类
 *           显示时在窗口上添加半透明遮罩层
 *           带有弹出和消失时的动画效果
 */

abstract class BasePopupWindow(private val context: Context) : PopupWindow(context) {
    /**
     * Called from the init block while this base class is still being constructed.
     */
    protected abstract fun generateCustomView(context: Context): View
    private var wm: WindowManager? = null
    private var maskView: View? = null
    private var animStyle = android.R.style.Animation_Toast
    init {
        contentView = generateCustomView(context)
        wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(context.resources.getDrawable(android.R.color.transparent))
        animationStyle = animStyle
    }

    /**
     * Keeps the style so masks added later use the same window animation as the popup.
     */
    override fun setAnimationStyle(animStyle: Int) {
        this.animStyle = animStyle
        super.setAnimationStyle(animStyle)
    }

    /** showing PopupWindow 部分的代码 */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // Already showing: the popup stays as it is, and a second mask would never be removed.
        if (isShowing) return
        val windowToken = parent.windowToken
        addMaskView(windowToken)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (isShowing) return
        val windowToken = anchor.windowToken
        addMaskView(windowToken)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    /** 显示在窗口底部位置 */
    fun showBottom() {
        // Requires the popup to have been built with an Activity context; any other context fails
        // this cast.
        val decorView = (context as Activity).window.decorView

        showAtLocation(decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /** 显示在窗口顶部位置 */
    fun showTop() {
        val decorView = (context as Activity).window.decorView
        showAtLocation(decorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    /**
     * 显示在指定View的上方
     * @param view      指定View
     * @param yOffset   偏移
     */
    fun showViewTop(view: View, yOffset: Int) {
        val tmpLocation = IntArray(2)
        view.getLocationOnScreen(tmpLocation)
        // A 0 measure spec is UNSPECIFIED, so the content reports its own wanted size.
        contentView.measure(0, 0)
        val height = contentView.measuredHeight
        val width = contentView.measuredWidth
        // Gravity 0 places the popup by screen coordinates. A view at (100, 800) with a 200x150
        // popup and a yOffset of 10 gives x = 200 and y = 640, so the popup's bottom sits 10 px
        // above the view.
        showAtLocation(view, 0, tmpLocation[0] + width / 2, tmpLocation[1] - height - yOffset)
    }

    /**
     * 显示在指定View的下方
     *
     * @param view      指定View
     * @param yOffset   偏移
     */
    fun showViewBottom(view: View, yOffset: Int) {
        showAsDropDown(view, 0, yOffset)
    }


    /** Mask部分的代码 */
    private fun addMaskView(token: IBinder) {
        val lp = WindowManager.LayoutParams()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.format = PixelFormat.TRANSLUCENT
        // The panel type together with the anchor's token attaches the mask to that anchor's
        // window.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        lp.token = token
        lp.windowAnimations = animStyle
        lp.gravity = Gravity.CENTER
        maskView = View(context)
        maskView!!.setBackgroundColor(Color.parseColor("#40000000"))
        maskView!!.fitsSystemWindows = false
        // Back and Home are consumed only to drop the mask; this listener does not dismiss the
        // popup itself.
        maskView!!.setOnKeyListener(View.OnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                removeMaskView()
                return@OnKeyListener true
            }
            return@OnKeyListener false
        })
        if (wm != null) {
            wm!!.addView(maskView, lp)
        }
    }

    private fun removeMaskView() {
        // The null check means a second removal, for example dismiss after the key listener has
        // run, does nothing.
        if (maskView != null) {
            if (wm != null) {
                wm!!.removeViewImmediate(maskView)
            }
            maskView = null
        }
    }

    override fun dismiss() {
        removeMaskView()
        super.dismiss()
    }

}
