/*
 * Static factory that builds a kotlin.Pair of the two given objects, with a first and b second.
 */
package kotlin.support;

import kotlin.Pair;

public abstract class PairUtil {

    public static final Pair pairOf(Object a, Object b) {
        return new Pair<>(a, b);
    }
}
