/*
 * Maps a Compose DrawStyle onto Android paint settings each time the spanned text is drawn.
 * updateDrawState branches on the style and uses toCap and toJoin to turn Compose stroke values
 * into their Paint counterparts. The span holds only the style it was built with, so the same
 * settings are applied on every draw.
 */
package app.text.style

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill

/**
 * Applies a DrawStyle to the text paint. Fill switches the paint to fill, and a Stroke copies
 * width, miter, join, cap and path effect.
 */
class DrawStyleSpan(private val drawStyle: DrawStyle) :
    CharacterStyle(),
    UpdateAppearance {
    /**
     * Any cap other than these three falls back to BUTT.
     */
    private fun toCap(cap: StrokeCap): Paint.Cap {
        val butt = StrokeCap.Butt
        val round = StrokeCap.Round
        val square = StrokeCap.Square

        return when (cap) {
            butt -> Paint.Cap.BUTT
            round -> Paint.Cap.ROUND
            square -> Paint.Cap.SQUARE
            else -> return Paint.Cap.BUTT
        }
    }

    /**
     * Same mapping for joins; any other value falls back to MITER.
     */
    private fun toJoin(join: StrokeJoin): Paint.Join {
        val miter = StrokeJoin.Miter
        val round = StrokeJoin.Round
        val bevel = StrokeJoin.Bevel

        return when (join) {
            miter -> Paint.Join.MITER
            round -> Paint.Join.ROUND
            bevel -> Paint.Join.BEVEL
            else -> return Paint.Join.MITER
        }
    }

    /**
     * A null paint is ignored, so nothing is changed.
     */
    override fun updateDrawState(tp: TextPaint?) {
        if (tp == null) return
        val style = drawStyle
        // A style that is neither Fill nor Stroke leaves the paint unchanged.
        when (style) {
            // Fill changes only the paint style; stroke width, cap and join already on the paint
            // stay as they were.
            Fill -> tp.style = Paint.Style.FILL
            is Stroke -> {
                tp.style = Paint.Style.STROKE
                tp.strokeWidth = style.width
                tp.strokeMiter = style.miter
                tp.strokeJoin = toJoin(style.join)
                tp.strokeCap = toCap(style.cap)
                // A stroke without a path effect sets null, which clears any effect the paint
                // already had.
                tp.pathEffect = style.pathEffect?.asAndroidPathEffect()
            }
        }
    }
}
