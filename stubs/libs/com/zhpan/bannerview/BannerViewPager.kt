// Stand-in for the BannerViewPager library (com.zhpan.bannerview), written from this app's calls:
// shows the items of a BaseBannerAdapter as pages (a ViewPager2) and turns to the next page every
// few seconds while the lifecycle it is given is resumed, wrapping round after the last one.
package com.zhpan.bannerview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)
    private val handler = Handler(Looper.getMainLooper())
    private var lifecycle: Lifecycle? = null

    private val turnPage = object : Runnable {
        override fun run() {
            val count = pager.adapter?.itemCount ?: 0
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> startLoop()
            Lifecycle.Event.ON_PAUSE -> stopLoop()
            Lifecycle.Event.ON_DESTROY -> setLifecycleRegistry(null)
            else -> Unit
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var adapter: BaseBannerAdapter<T>? = null
        @JvmName("assignAdapter") set

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> {
        this.adapter = adapter
        return this
    }

    /** Pages turn only while this lifecycle is resumed. */
    fun setLifecycleRegistry(lifecycle: Lifecycle?): BannerViewPager<T> {
        this.lifecycle?.removeObserver(lifecycleObserver)
        this.lifecycle = lifecycle
        if (lifecycle == null) stopLoop() else lifecycle.addObserver(lifecycleObserver)
        return this
    }

    /** Shows these items from the first one, and starts turning pages. */
    fun create(data: List<T>) {
        val bannerAdapter = adapter ?: return
        bannerAdapter.setData(data)
        if (pager.adapter !== bannerAdapter) pager.adapter = bannerAdapter
        pager.setCurrentItem(0, false)
        val state = lifecycle?.currentState
        if (state == null || state.isAtLeast(Lifecycle.State.RESUMED)) startLoop()
    }

    private fun startLoop() {
        stopLoop()
        handler.postDelayed(turnPage, INTERVAL_MS)
    }

    private fun stopLoop() {
        handler.removeCallbacks(turnPage)
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL_MS = 3000L
    }
}
