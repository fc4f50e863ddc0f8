/*
 * Collects a contact entry and a feedback text, and enables the commit button only while both
 * fields hold text. Both text watchers feed checkInput, which sets the button's enabled flag and
 * its background. The button calls commit, which checks again for blank input and then runs a
 * coroutine: it shows a loading view, waits one second in an IO context, dismisses the view and
 * shows a success toast.
 */
package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity

import common.base.ext.launchUI
import common.base.util.toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class FeedbackActivity: BaseUIActivity() {
    override fun getTitleId() = R.string.xl_feedback
    override fun getContentViewId() = R.layout.activity_feedback
    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.inputPhone).addTextChangedListener(textChanged)
        findViewById<EditText>(R.id.inputIdea).addTextChangedListener(textChanged)
        findViewById<Button>(R.id.btnCommit).setOnClickListener { commit() }
    }

    /**
     * One watcher serves both fields, so an edit in either field checks the pair again.
     */
    private val textChanged = object: TextWatcher {
        override fun afterTextChanged(s: Editable?) { checkInput() }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * This is only an emptiness check, so a field holding just spaces counts as filled and turns
     * the button on. commit then rejects that same input as blank.
     */
    private fun checkInput() {
        if (findViewById<EditText>(R.id.inputPhone).text.isNotEmpty() &&
                findViewById<EditText>(R.id.inputIdea).text.isNotEmpty()) {
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            findViewById<Button>(R.id.btnCommit).setBackgroundResource(R.drawable.xl_register_btn_press)
        } else {
            findViewById<Button>(R.id.btnCommit).isEnabled = false
            findViewById<Button>(R.id.btnCommit).setBackgroundResource(R.drawable.xl_register_no_btn_shape)
        }
    }

    private fun commit() {
        // Each blank field stops the commit with its own toast, and the contact field is checked
        // first.
        if (findViewById<EditText>(R.id.inputPhone).text.isBlank()) {
            toast("联系方式不能为空")
            return
        }
        if (findViewById<EditText>(R.id.inputIdea).text.isBlank()) {
            toast("意见反馈不能为空")
            return
        }
        // The loading view is dismissed only after the IO-context block returns to the UI
        // coroutine.
        launchUI {
            showLoading("提交中...")
            withContext(Dispatchers.IO) {
                delay(1000)
            }
            dismissLoadingView()
            toast("提交成功")
        }
    }

    companion object {
        const val TAG = "FeedbackActivity"
        /**
         * Any Activity can open this screen with a plain explicit intent that carries no extras.
         */
        fun starter(ctx: Activity) {
            ctx.startActivity(Intent(ctx, FeedbackActivity::class.java))
        }
    }
}
