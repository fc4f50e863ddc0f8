package com.bravavan.farmer100k.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bravavan.farmer100k.R
import common.base.util.toast

/**
 * The "get code" button of an SMS code field. A tap with a phone number asks the listener to send
 * a code; setCountDownStart then keeps it disabled for a minute.
 */
class SendButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        const val COUNT_DOWN_MILLIS = 60_000L
    }

    private var sendClickListener: SendClickListener? = null

    // The state asked for by setClickState, applied once a countdown ends.
    private var clickState = false

    private var countingDown = false

    private val countDownTimer = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            text = context.getString(R.string.xl_send_code_count_down, ((millisUntilFinished + 999) / 1000).toInt())
        }

        override fun onFinish() {
            countingDown = false
            setText(R.string.xl_send_code_again)
            isEnabled = clickState
        }
    }

    init {
        isEnabled = false
        setOnClickListener {
            val listener = sendClickListener ?: return@setOnClickListener
            if (listener.onGetVerifyPhone().isNullOrBlank()) {
                toast(context, context.getString(R.string.xl_input_phone))
            } else if (listener.onSendVerificationCode() == true) {
                setCountDownStart()
            }
        }
    }

    fun setOnSendClickListener(listener: SendClickListener) {
        sendClickListener = listener
    }

    /**
     * Enables or disables the button; during a countdown it stays disabled until the end.
     */
    fun setClickState(enabled: Boolean) {
        clickState = enabled
        if (!countingDown) isEnabled = enabled
    }

    fun setCountDownStart() {
        countingDown = true
        isEnabled = false
        countDownTimer.cancel()
        countDownTimer.start()
    }

    interface SendClickListener {
        /** Sends the code; true starts the countdown here. */
        fun onSendVerificationCode(): Boolean?

        /** The phone number the code goes to. */
        fun onGetVerifyPhone(): String?
    }
}
