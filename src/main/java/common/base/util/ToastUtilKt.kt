/*
 * Extension shortcuts that send string or resource toasts from a Context or Fragment to
 * ToastUtil.show.
 */
@file:JvmName("ToastUtilKt")

package common.base.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * toast显示封装
 */
fun Context.toast(str: String, duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.show(this, str, duration)
}

fun Context.toast(strResID: Int, duration: Int = Toast.LENGTH_SHORT) {
    ToastUtil.show(this, strResID, duration)
}

fun Fragment.toast(str: String, duration: Int = Toast.LENGTH_SHORT) {
    try {
        // A detached fragment has a null context, so nothing is shown. Exceptions, such as an
        // unknown resource id, are printed rather than thrown.
        context?.let {
            ToastUtil.show(it, str, duration)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Fragment.toast(strResID: Int, duration: Int = Toast.LENGTH_SHORT) {
    try {
        context?.let {
            ToastUtil.show(it, strResID, duration)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Plain-function form for callers without a receiver; it always uses the short duration.
 */
fun toast(context: Context, str: String) = context.toast(str)
