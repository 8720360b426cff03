package coroutines

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class for dispatchers that run coroutines through an Android [android.os.Handler].
 */
@OptIn(InternalCoroutinesApi::class)
sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay {
  /**
   * Immediate version of this dispatcher.
   *
   * Check [MainCoroutineDispatcher.immediate] documentation for details.
   */
  public abstract override val immediate: HandlerDispatcher
}
