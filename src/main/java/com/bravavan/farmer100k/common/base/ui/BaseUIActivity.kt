/*
 * Template activity with a shared top bar (back button, title, shadow line and a right-side text
 * or image slot) whose page content comes from a subclass layout inflated into a container.
 * Subclasses return a string resource for the title and a layout id for the content. The
 * right-side setters switch the slot between text mode and image mode.
 */
package com.bravavan.farmer100k.common.base.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bravavan.farmer100k.R
import kotlinx.android.synthetic.main.activity_base_ui.*

/**
 * BaseUIActivity ui统一
 */
abstract class BaseUIActivity : BaseActivity() {

    abstract fun getTitleId(): Int

    abstract fun getContentViewId(): Int

    override fun getLayoutId(): Int = R.layout.activity_base_ui

    override fun initView() {
        backBtn.setOnClickListener { onBackPressed() }
        titleText.setText(getTitleId())
        // The content is inflated with the container as parent but not attached, so its layout
        // params suit the container; index 0 puts it before any children the base layout already
        // has there, and those draw on top of it.
        val viewContainer = LayoutInflater.from(this).inflate(getContentViewId(), fl_view_container, false)
        fl_view_container.addView(viewContainer, 0)
    }

    fun setUITitle(title: String) {
        titleText.text = title
    }

    /**
     * 是否显示标题下灰色的阴影线
     */
    fun isShowTopBarShadow(isShow: Boolean = true) {
        if (isShow) barShadow.visibility = View.VISIBLE else barShadow.visibility = View.GONE
    }

    /**
     * 设置顶部bar的颜色
     */
    fun setTopBarBackgroundColor(res: Int) {
        topBar.setBackgroundResource(res)
    }

    /**
     * 右上角设置文字
     */
    fun setRightText(hint: String, listener: View.OnClickListener? = null) {
        // Text mode hides both image views, so it undoes setRightImg.
        right_text.visibility = View.VISIBLE
        right_img.visibility = View.GONE
        right_img_word.visibility = View.GONE
        right_text.text = hint
        right_text.setOnClickListener(listener)
    }

    /**
     * 右上角填充图片, with [word] laid over it
     */
    fun setRightImg(res: Int, word: String, listener: View.OnClickListener? = null): ImageView {
        right_text.visibility = View.GONE
        right_img.visibility = View.VISIBLE
        right_img.setImageResource(res)
        right_img_word.visibility = View.VISIBLE
        right_img_word.text = word
        right_img.setOnClickListener(listener)
        return right_img
    }

}
