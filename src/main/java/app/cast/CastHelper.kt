/*
 * Returns the argument as this class's type when it is an instance, otherwise throws
 * ClassCastException, including for null.
 */
package app.cast

import kotlin.reflect.KClass

/**
 * force cast object
 */
fun <T : Any> KClass<T>.castTo(obj: Any?): T {
    if (this.isInstance(obj)) return obj as T
    throw ClassCastException("Value cannot be cast to ${this.qualifiedName}")
}
