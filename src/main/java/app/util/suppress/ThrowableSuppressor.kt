/*
 * Attaches one throwable to another as suppressed, looking up Throwable's addSuppressed by
 * reflection once, when the holder object is first used.
 */
package app.util.suppress

import java.lang.reflect.Method
import kotlin.random.Random
import random.ThreadLocalRandomSource

abstract class ThrowableSuppressor {

  // Suppression methods of Throwable, resolved once via reflection
  private object SuppressMethods {

    val addSuppressedMethod: Method? = Throwable::class.java.methods
        .firstOrNull {
          it.name == "addSuppressed" &&
            it.parameterTypes.singleOrNull() == Throwable::class.java
        }

    val getSuppressedMethod: Method? = Throwable::class.java.methods
        .firstOrNull { it.name == "getSuppressed" }
  }

  open fun suppress(cause: Throwable, exception: Throwable) {
    // Does nothing when no addSuppressed method was found.
    SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
  }

  open fun createRandom(): Random = ThreadLocalRandomSource()
}
