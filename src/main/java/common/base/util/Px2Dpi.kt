package common.base.util

import android.content.Context
import android.util.DisplayMetrics

object Px2Dpi {

    fun convertDpToPixel(context: Context, dp: Float): Float {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        // 160 dpi is the baseline density: at 480 dpi, 10 dp gives 30 px.
        return dp * (metrics.densityDpi / 160f)
    }

    /**
     * This method converts device specific pixels to model independent pixels.
     *
     * @param context
     * @param px
     * A value in px (pixels) unit which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    fun convertPixelToDp(context: Context, px: Float): Float {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        // Inverse of convertDpToPixel: at 320 dpi, 60 px gives 30 dp.
        return px / (metrics.densityDpi / 160f)
    }
}
