package coroutines

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

@Suppress("unused")
internal class AndroidExceptionPreHandler :
    CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    @Volatile
    private var _preHandler: Any? = this // Uninitialized, Method if present or null if absent

    /**
     * The hidden method is looked up once by reflection. Any failure is cached as null, so the
     * lookup is not repeated.
     */
    private fun preHandler(): Method? {
        val current = _preHandler
        // Two threads may both run the lookup, but they store the same result.
        if (current !== this) return current as Method?
        val result = runCatching {
            val method =
                Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)) {
                method // Only use if it looks sane
            } else {
                null // Cache null so the lookup is not repeated
            }
        }
        return result.getOrNull().also { _preHandler = it }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only on API levels 26 and 27 the exception is passed to the platform pre-handler
        if ((Build.VERSION.SDK_INT >= 26)
            && (Build.VERSION.SDK_INT < 28)
        ) {
            val preHandler = preHandler()
            val handler = preHandler?.let {
                // A return value that is not a handler is dropped by the safe cast.
                preHandler.invoke(null) as? Thread.UncaughtExceptionHandler
            }
            // Without a pre-handler nothing is reported here.
            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
