package com.bravavan.farmer100k.me.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.common.base.ui.BaseUIActivity
import common.base.ext.launchUI
import common.base.util.toast
import kotlinx.android.synthetic.main.activity_business.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BusinessActivity : BaseUIActivity() {
    companion object {
        const val TAG = "BusinessActivity"

        fun starter(ctx: Activity) {
            val start = Intent(ctx, BusinessActivity::class.java)
            ctx.startActivity(start)
        }
    }

    override fun getTitleId(): Int {
        return R.string.xl_business_title
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_business
    }

    override fun initListener() {
        super.initListener()
        inputNickName.addTextChangedListener(textChanged)
        inputPhone.addTextChangedListener(textChanged)
        inputIdea.addTextChangedListener(textChanged)
        btnCommit.setOnClickListener { commit() }
    }

    /**
     * The button is enabled only when all three fields are non-empty. Whitespace-only text still
     * enables it, so commit rechecks with isBlank.
     */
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

    /**
     * One watcher is shared by all three inputs, so an edit to any field re-evaluates the whole
     * form.
     */
    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkInput()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    /**
     * Fields are checked in order, and only the first blank one is reported before returning
     * without submitting.
     */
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
        launchUI {
            showLoading("提交中...")
            // The delay suspends inside withContext, so dismissLoadingView and the success toast
            // run only after the one-second wait.
            withContext(Dispatchers.IO) {
                delay(1000)
            }
            dismissLoadingView()
            toast("提交成功")
        }
    }
}
