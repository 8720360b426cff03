package app.text.style

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import units.Color2
import graphics.ShaderBrush
import textpaint.TextPaintAlpha
import snapshot.ComposeState

class ShaderBrushSpan(
    val shaderBrush: ShaderBrush,
    private val alpha: Float,
) : CharacterStyle(), UpdateAppearance {

    /**
     * Setting this color re-derives the shader. It is read again on the next draw.
     */
    var colorState by ComposeState.mutableStateOf(Color2.Unspecified)
    private val shaderState = ComposeState.derivedStateOf {
        // An unspecified or empty color yields no shader, so the paint draws without one.
        if (colorState == Color2.Unspecified || colorState.isEmpty()) {
            null
        } else {
            shaderBrush.createShader(colorState)
        }
    }

    override fun updateDrawState(tp: TextPaint) {
        TextPaintAlpha.setAlpha(tp, alpha)
        tp.shader = shaderState.value
    }
}
