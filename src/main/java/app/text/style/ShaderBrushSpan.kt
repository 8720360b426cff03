package app.text.style

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush
import textpaint.TextPaintAlpha

class ShaderBrushSpan(
    val shaderBrush: ShaderBrush,
    private val alpha: Float,
) : CharacterStyle(), UpdateAppearance {

    /**
     * Setting this size re-derives the shader. It is read again on the next draw.
     */
    var colorState by mutableStateOf(Size.Unspecified)
    private val shaderState = derivedStateOf {
        // An unspecified or empty size yields no shader, so the paint draws without one.
        if (colorState == Size.Unspecified || colorState.isEmpty()) {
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
