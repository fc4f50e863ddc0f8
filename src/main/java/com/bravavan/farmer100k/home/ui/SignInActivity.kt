/*
 * Shows a daily sign-in screen with a seven-column calendar for the current month, a three-digit
 * count of sign-in days and a sign-in button. initView draws the calendar with no days marked, and
 * initData asks SignInVM for sign data. The first observer in dataObserver uses that reply to
 * redraw the calendar with the signed days and to update the counter and the button. Pressing the
 * button starts the sign-in action. Its success observer shows the points dialog and reloads the
 * sign data, so the screen is refreshed through the first observer.
 */
package com.bravavan.farmer100k.home.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bravavan.farmer100k.R
import com.bravavan.farmer100k.adapter.QuickAdapter
import com.bravavan.farmer100k.common.base.ui.BaseActivity
import com.bravavan.farmer100k.home.data.SignData
import com.bravavan.farmer100k.home.data.SignInRsp
import com.bravavan.farmer100k.home.dialog.SignSuccessDialog
import com.bravavan.farmer100k.home.vm.SignInVM
import com.bravavan.farmer100k.utils.CalendarUtils

import common.base.annotation.BindViewModel
import common.base.ext.gone
import common.base.ext.visible
import common.base.util.toast

import kotlinx.android.synthetic.main.activity_day_sign_in.*

import java.text.SimpleDateFormat
import java.util.Date

class SignInActivity : BaseActivity(){

    /**
     * Created on the first showSignCalendar call; later calls replace its data instead of building
     * a new adapter.
     */
    private lateinit var signCalendarAdapter: QuickAdapter <SignData>

    companion object{
        const val TAG = "SignInActivity"
        fun starter(ctx: Context) {
            val intent = Intent(ctx, SignInActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    @BindViewModel
    lateinit var signInVM: SignInVM

    /**
     * Built on first use, which is the first successful sign-in.
     */
    internal val signSuccessDialog: SignSuccessDialog by lazy { SignSuccessDialog(this) }

    override fun initView() {
        super.initView()
        initRecyclerView()
        // No signed days are known yet, so every day is drawn unsigned until the sign data
        // arrives.
        updateSignCalendar()
    }

    override fun initListener() {
        super.initListener()
        back.setOnClickListener { finish() }
        // The result comes back through getSignInActionData, which is observed in dataObserver.
        signIn.setOnClickListener { signInVM.signInAction("正在签到中...") }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_day_sign_in
    }

    private fun initRecyclerView() {
        // One column per weekday, so padding cells at the front shift day 1 into its weekday
        // column.
        val layoutManager = GridLayoutManager(this, 7).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
    }

    /**
     * signData holds the day numbers that are signed, and null marks none. Example:
     * weekdayOfMonthFirstDay 3 and currentMonthDay 30 give 3 blank cells and then days 1 to 30, 33
     * cells in all.
     */
    internal fun updateSignCalendar(signData: List<Int>? = null) {
        val list = ArrayList<SignData>()
        // The title and the grid always show the current month, whatever month the data covers.
        val dateFormat = SimpleDateFormat("yyyy-MM")
        titleTime.setText(dateFormat.format(Date()))
        val currentMonthDay = CalendarUtils.currentMonthDay
        val weekdayOfMonthFirstDay = CalendarUtils.weekdayOfMonthFirstDay
        // Empty cells before the first day of the month
        if (weekdayOfMonthFirstDay > 0) {
            for (i in 0 until weekdayOfMonthFirstDay) {
                // Number 0 marks a padding cell, and convert hides its text.
                list.add(SignData(0, 0))
            }
        }
        // Days run from 1 through currentMonthDay inclusive.
        for (i in 1 until currentMonthDay + 1) {
            // A null list counts as not signed.
            if (signData?.contains(i)?:false) {
                list.add(SignData(i, 1))
            } else {
                list.add(SignData(i, 0))
            }
        }
        showSignCalendar(list)
    }

    private fun showSignCalendar(list: List<SignData>) {
        // The first call creates the adapter and attaches it; every later call only swaps in the
        // new list.
        if (!::signCalendarAdapter.isInitialized) {
            signCalendarAdapter = object : QuickAdapter<SignData>(list) {
                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_sign_calendar
                }

                override fun convert(holder: VH, data: SignData, position: Int) {
                    val view = holder.getView<ImageView>(R.id.signStyle)
                    val tv = holder.getView<TextView>(R.id.dataText)
                    // A signed day shows only the mark image, not its number.
                    if (data.signState == 1) {
                        view.visible()
                        tv.gone()
                    } else {
                        tv.text = data.number.toString()
                        // A padding cell shows neither text nor image.
                        if (data.number == 0) {
                            tv.gone()
                        } else {
                            tv.visible()
                        }
                        view.gone()
                    }
                }
            }
            signCalendarAdapter.setOnItemClickListener { _, position ->

            }
            recyclerView.adapter = signCalendarAdapter
        } else {
            signCalendarAdapter.updateAllData(list)
        }
    }

    override fun initData() {
        super.initData()
        // The reply is handled by the getSignData observer in dataObserver.
        signInVM.loadSignData()
    }

    override fun dataObserver() {
        super.dataObserver()
        quickObserve(signInVM.getSignData()) {
            onSuccess {
                // A null success payload is ignored.
                it?.apply {
                    updateSignCalendar(it.date)
                    showSignDay(this)
                }
            }
            onFailure {
                // Falls back to a fixed message when the failure message is null.
                toast(this@SignInActivity, it?:"获取签到数据失败")
            }
            onException {
                toast(this@SignInActivity, "获取签到数据异常")
            }
        }

        quickObserve(signInVM.getSignInActionData()) {
            onSuccess {
                it?.apply {
                    // Reloading the sign data refreshes the calendar, the counter and the button
                    // through the first observer.
                    signSuccessDialog.show(sign_point)
                    signInVM.loadSignData()
                }
            }
            onFailure {
                toast(this@SignInActivity, it?:"签到失败")
            }
            onException {
                toast(this@SignInActivity, "签到异常")
            }
        }
    }

    internal fun showSignDay(rsp: SignInRsp) {
        // Puts the digits of sign_num right-aligned into signDay1 to signDay3, e.g. 42 sets
        // signDay2 to "4" and signDay3 to "2". A string longer than three characters matches no
        // branch and leaves all three fields unchanged.
        val s = rsp.sign_num.toString()
        val stringBuilder = StringBuilder(s)
        when (s.length) {
            1 -> signDay3.setText(stringBuilder.get(0).toString())
            2 -> {
                signDay2.setText(stringBuilder.get(0).toString())
                signDay3.setText(stringBuilder.get(1).toString())
            }
            3 -> {
                signDay1.setText(stringBuilder.get(0).toString())
                signDay2.setText(stringBuilder.get(1).toString())
                signDay3.setText(stringBuilder.get(2).toString())
            }
        }

        // A value of 1 disables the button as already signed; any other value enables it.
        when(rsp.is_sign) {
            1 -> {
                signIn.isEnabled = false
                signIn.setText("已签到")
                signIn.setBackgroundResource(R.drawable.xl_sign_in_not_shape)
            }
            else -> {
                signIn.isEnabled = true
                signIn.setText("签到")
                signIn.setBackgroundResource(R.drawable.xl_sign_in_already_shape)
            }
        }
    }
}
