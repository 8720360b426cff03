package app.ui.scroll

/**
 * Create a [ScrollConsumer] from [consumeScrollDelta].
 */
fun scrollConsumerOf(consumeScrollDelta: (Float) -> Float): ScrollConsumer =
    ScrollConsumerImpl(consumeScrollDelta)
