package com.bravavan.farmer100k.home.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of text that shows the given texts in turn, one every few seconds (the home news
 * ticker). currentItem is the text shown now, "" before any is set.
 */
class RollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    companion object {
        private const val INTERVAL = 3000L
    }

    private var items: List<String> = emptyList()
    private var index = 0

    val currentItem: String
        get() = items.getOrElse(index) { "" }

    private val roll = object : Runnable {
        override fun run() {
            index = (index + 1) % items.size
            text = currentItem
            postDelayed(this, INTERVAL)
        }
    }

    /** Shows the first of the texts; a new list starts over from its first. */
    fun setResource(list: ArrayList<String>) {
        removeCallbacks(roll)
        items = ArrayList(list)
        index = 0
        text = currentItem
    }

    fun startRolling() {
        removeCallbacks(roll)
        if (items.size > 1) postDelayed(roll, INTERVAL)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(roll)
        super.onDetachedFromWindow()
    }
}
