/*
 * Minimal holder interface with a single getValue accessor.
 */
package kotlin.support;

public interface Lazy {
    Object getValue();
}
