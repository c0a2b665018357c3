package kotlin.support;

/**
 * Base of the lazy helpers; LazyUtil adds lazyOf.
 */
abstract class LazyBase {
}
