/*
 * Collects a nickname, a phone contact and an idea, then submits them through meVM. Every edit to
 * any of the three inputs re-runs checkInput, which enables the commit button only while all three
 * fields are non-empty. Tapping the button runs commit, which re-validates and calls businessWork.
 * The outcome comes back asynchronously on meVM.businessData, and dataObserver turns it into a
 * toast.
 */
package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import com.bravavan.farmer100k.me.vm.MeVM
import common.base.annotation.BindViewModel
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_business.*

class BusinessActivity : BaseUIActivity() {
    companion object {
        const val TAG = "BusinessActivity"

        /**
         * Launches the screen with no extras, so the form always opens with its layout's initial
         * field values.
         */
        fun starter(ctx: Activity) {
            val intent = Intent(ctx, BusinessActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var meVM: MeVM

    override fun getTitleId(): Int {
        return R.string.xl_business_title
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_business
    }

    override fun initListener() {
        super.initListener()
        // All three fields share one watcher, so an edit to any field re-checks the whole form.
        inputNickName.addTextChangedListener(textChanged)
        inputPhone.addTextChangedListener(textChanged)
        inputIdea.addTextChangedListener(textChanged)
        btnCommit.setOnClickListener { commit() }
    }

    // Swaps the background together with the enabled state so the button's look always matches
    // whether it can be tapped.
    private fun checkInput() {
        if (inputNickName.text.isNotEmpty() && inputPhone.text.isNotEmpty()
            && inputIdea.text.isNotEmpty()) {
            btnCommit.isEnabled = true
            btnCommit.setBackgroundResource(R.drawable.xl_register_btn_press)
        } else {
            btnCommit.isEnabled = false
            btnCommit.setBackgroundResource(R.drawable.xl_register_no_btn_shape)
        }
    }

    private val textChanged = object : TextWatcher {
        // Only the after-change callback acts, because the check needs the field's final text.
        override fun afterTextChanged(s: Editable?) {
            checkInput()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    // Stricter than checkInput: isBlank rejects whitespace, so a name of "  " enables the button
    // but stops here with a toast. The checks run in order, and the first failure returns before
    // any request is made.
    private fun commit() {
        if (inputNickName.text.isBlank()) {
            toast("名称不能为空")
            return
        }
        if (inputPhone.text.isBlank()) {
            toast("联系方式不能为空")
            return
        }
        if (inputIdea.text.isBlank()) {
            toast("合作意向不能为空")
            return
        }
        // The first argument is the progress message, followed by nickname, phone and idea in that
        // order.
        meVM.businessWork("提交中...", inputNickName.text.toString(), inputPhone.text.toString(),
            inputIdea.text.toString())
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(meVM.businessData) {
            onSuccess { toast("提交成功") }
            // Shows the failure message when one is supplied, otherwise a fixed fallback.
            onFailure { toast(it ?: "提交失败") }
            onException { toast("提交异常") }
        }
    }
}
