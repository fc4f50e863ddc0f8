package com.zaltenix.cloudphone.player.utils

object NumberUtils {
    /**
     * 保留小数
     * @param length 保留小数位数
     * @param number 要处理的数字
     */
    fun keepDecimal(length: Int, number: Float): String {
        // Uses the default locale, so the separator may be a comma. keepDecimal(2, 3.14159f) gives
        // "3.14".
        return String.format("%." + length + "f", number)
    }
}
