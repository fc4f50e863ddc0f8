package common.base.util

import android.util.Log

/** Logs only while DEBUG is on. */
object LogUtil {
    var DEBUG = false

    fun d(tag: String, msg: String) {
        if (DEBUG) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (DEBUG) Log.e(tag, msg)
    }
}
