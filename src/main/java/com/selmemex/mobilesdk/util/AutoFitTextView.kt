/*
 * Shrinks the view's font until its whole text, measured as one line, fits the inner width, and
 * repeats this on every layout pass. onLayout drives fitTextToWidth, which measures with a copy of
 * the view's paint and applies the result in pixels. An optional callback set through
 * setNotifyListener runs on each pass just before the size is applied.
 */
package com.selmemex.mobilesdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class AutoFitTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    private var notifyListener: (() -> Unit)? = null

    /**
     * A floor in scaled-pixel units: with a scaledDensity of 2 it becomes 12 px.
     */
    private var minTextSize = 6

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        fitTextToWidth()
    }

    // Shrinks the text one pixel at a time until it fits the width, stopping at the scaled minimum size.
    private fun fitTextToWidth() {
        val text = this.text.toString()
        val paddingWidth = paddingLeft + paddingRight
        val minTextSizeScaled = minTextSize * context.resources.displayMetrics.scaledDensity

        // Trial sizes go on a copy, so the view's own paint keeps its size until the result is
        // applied.
        val paint = Paint(this.paint)
        // Reserves one extra pixel, so text exactly as wide as the content area still shrinks.
        val availableWidth = width - paddingWidth - 1
        var size = textSize
        paint.textSize = size
        var textWidth = paint.measureText(text)

        while (availableWidth < textWidth) {
            if (minTextSizeScaled < size) {
                --size
                paint.textSize = size
                textWidth = paint.measureText(text)
            } else {
                // Clamps to the floor even if the text still overflows: a size of 12.5 with a
                // floor of 12 steps to 11.5, then goes back up to 12.
                size = minTextSizeScaled
                break
            }
        }

        notifyListener?.invoke()

        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    fun setNotifyListener(listener: () -> Unit) {
        this.notifyListener = listener
    }

    fun setTextSizePx(sizePx: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
    }

    companion object
}
