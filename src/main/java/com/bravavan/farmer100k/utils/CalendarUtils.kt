package com.bravavan.farmer100k.utils

import java.util.Calendar

/**
 * The current month, for a calendar grid whose weeks start on Sunday.
 */
object CalendarUtils {

    /** Number of days in the current month. */
    val currentMonthDay: Int
        get() = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)

    /** Column of the month's first day: 0 for Sunday up to 6 for Saturday. */
    val weekdayOfMonthFirstDay: Int
        get() = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
}
