/*
 * Runs a callback after several clicks fall inside one time window, using a single counter that
 * every caller shares.
 */
package common.base.util

object ClickUtil {

    private var clickTime: Long = 0
    private var clickCount = 1
    fun interval(count: Int = 2, duration: Int = 1000, block: () -> Unit) {
        val currentTime = System.currentTimeMillis()

        // For example, with count 2 and duration 1000, a click at 0 opens the window and a click
        // at 500 fires the block. The window is measured from the first click, because clickTime
        // changes only here.
        if (currentTime - clickTime > duration) {
            //超过间隔时间,重置
            clickTime = currentTime
            clickCount = 1
            return
        } else {
            clickCount += 1
            if (clickCount == count) {
                block.invoke()
                clickCount = 1
            }
        }
    }
}
