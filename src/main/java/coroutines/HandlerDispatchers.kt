/*
 * Creates the main-thread dispatcher and builds handlers for a Looper, preferring async handlers
 * whose messages are not held back by sync barriers. The async variant is reached through
 * reflection, falling back to a plain Handler.
 */
package coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? =
  null

@JvmField
internal val mainDispatcher: HandlerDispatcher? = runCatching {
  // Any exception, such as having no main looper, leaves mainDispatcher null instead of throwing.
  HandlerContext(Looper.getMainLooper().createHandler(async = true))
}.getOrNull()

@Suppress("DiscouragedPrivateApi", "SoonBlockedPrivateApi")
internal fun Looper.createHandler(async: Boolean): Handler {
  return if (async) {
    if (Build.VERSION.SDK_INT >= 28) {
      val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
      method.invoke(null, this) as Handler
    } else {
      try {
        // Before API 28 the hidden three-argument constructor is used with async set to true; only
        // its absence is caught, and other reflection failures propagate.
        Handler::class.java.getDeclaredConstructor(
          Looper::class.java,
          Handler.Callback::class.java,
          Boolean::class.javaPrimitiveType
        ).newInstance(this, null, true)
      } catch (ignored: NoSuchMethodException) {
        // Constructor absent: fall back to a non-async handler
        Handler(this)
      }
    }
  } else {
    Handler(this)
  }
}

/**
 * Wraps this [Handler] into a [HandlerDispatcher] with the given [name].
 */
public fun Handler.asCoroutineDispatcher(name: String?): HandlerDispatcher =
  HandlerContext(this, name)
