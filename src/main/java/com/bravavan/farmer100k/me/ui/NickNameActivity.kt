/*
 * Lets the user set a nickname and a signature and submit both through MeVM. One TextWatcher is
 * attached to both inputs. After each edit it enables the commit button and swaps its background
 * only when both fields are non-empty. The click handler checks again with isBlank, so
 * whitespace-only input is still rejected with a toast before meVM.setNickName is called.
 * dataObserver watches nickNameData: on success it sets MeVM.updateUserInfo to 1 and closes the
 * screen, while failure and exception only show a toast.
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
import com.bravavan.farmer100k.me.vm.MeVM
import common.base.annotation.BindViewModel
import common.base.util.toast

/**
 * 功能描述：设置昵称签名界面
 */
class NickNameActivity : BaseUIActivity() {

    companion object {
        const val TAG = "NickNameActivity"

        fun starter(ctx: Activity){
            val intent = Intent(ctx, NickNameActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    override fun getTitleId(): Int = R.string.xl_nickname

    override fun getContentViewId(): Int = R.layout.activity_nickname

    @BindViewModel
    lateinit var meVM: MeVM

    override fun initListener() {
        super.initListener()
        // The same watcher instance serves both fields, so an edit to either one re-checks both.
        findViewById<EditText>(R.id.inputNickName).addTextChangedListener(textChanged)
        findViewById<EditText>(R.id.inputAutograph).addTextChangedListener(textChanged)
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            setNickName()
        }
    }

    /**
     * This runs only from afterTextChanged, so until the first edit the button keeps whatever
     * state the layout gives it.
     */
    private fun checkInput() {
        if (findViewById<EditText>(R.id.inputNickName).text.isNotEmpty() &&
            findViewById<EditText>(R.id.inputAutograph).text.isNotEmpty()){ // 昵称和签名都不能为空
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            findViewById<Button>(R.id.btnCommit).setBackgroundResource(R.drawable.xl_register_btn_press)
        } else {
            findViewById<Button>(R.id.btnCommit).isEnabled = false
            findViewById<Button>(R.id.btnCommit).setBackgroundResource(R.drawable.xl_register_no_btn_shape)
        }
    }

    private fun setNickName(){
        // isBlank catches input made only of spaces, which passes the isNotEmpty check in
        // checkInput. For example, "  " enables the button but is stopped here.
        if (findViewById<EditText>(R.id.inputNickName).text.isBlank()){
            toast("昵称不能为空")
            return
        }

        if (findViewById<EditText>(R.id.inputAutograph).text.isBlank()){
            toast("签名不能为空")
            return
        }

        // Both texts are sent exactly as typed, without trimming. The first argument is a progress
        // message passed alongside them.
        meVM.setNickName("正在设置中...",
            findViewById<EditText>(R.id.inputNickName).text.toString(),
            findViewById<EditText>(R.id.inputAutograph).text.toString())
    }

    /**
     * This is a property initialized when the object is constructed, so it already exists when
     * initListener registers it.
     */
    private val textChanged = object: TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            checkInput()
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(meVM.nickNameData) {
            onSuccess {
                toast("设置成功")
                // The signal goes through the shared MeVM.updateUserInfo holder, not this screen's
                // meVM instance, so the change is visible wherever that holder is observed.
                MeVM.updateUserInfo.value = 1
                finish()
            }

            onFailure {
                toast(it ?: "设置失败")
            }

            onException {
                toast("设置异常")
            }
        }
    }
}
