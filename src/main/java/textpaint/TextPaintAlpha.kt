package textpaint

import android.text.TextPaint
import kotlin.math.roundToInt

object TextPaintAlpha {
    /** An alpha in 0..1 (clamped) becomes the paint's 0..255 alpha; NaN leaves the paint as it is. */
    fun setAlpha(tp: TextPaint, alpha: Float) {
        if (!alpha.isNaN()) tp.alpha = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
    }
}
