package common.base.ext

import common.base.util.LogUtil

internal const val LOG_TAG = "KtArmor"

fun logd(msg: String) = LogUtil.d(LOG_TAG, msg)
