package common.base.ext

import common.base.util.LogUtil

fun String.logd() = LogUtil.d(LOG_TAG, this)
