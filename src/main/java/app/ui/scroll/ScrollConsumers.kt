package app.ui.scroll

import androidx.compose.foundation.gestures.ScrollableState

/**
 * Create a [ScrollableState] from [consumeScrollDelta].
 */
fun scrollConsumerOf(consumeScrollDelta: (Float) -> Float): ScrollableState =
    ScrollableState(consumeScrollDelta)
