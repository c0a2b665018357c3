/*
 * getCurrentVersion builds a new Version of 2.0.21 on every call, so each caller gets a fresh
 * object.
 */
package kotlin.support;

final class VersionHolder {
    public static final VersionHolder INSTANCE = new VersionHolder();

    private VersionHolder() {
    }

    public static final Version getCurrentVersion() {
        return new Version(2, 0, 21);
    }
}
