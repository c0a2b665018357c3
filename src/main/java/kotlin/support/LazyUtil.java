package kotlin.support;

import kotlin.InitializedLazyImpl;

abstract class LazyUtil extends LazyBase {

    public static Lazy lazyOf(Object value) {
        return new InitializedLazyImpl<>(value);
    }
}
