/*
 * lazyOf wraps a value that is already computed, so getValue returns that same object on every
 * call.
 */
package kotlin.support;

abstract class LazyUtil extends LazyBase {

    public static Lazy lazyOf(Object value) {
        return () -> value;
    }
}
