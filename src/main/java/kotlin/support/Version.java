package kotlin.support;

/**
 * A major.minor.patch version, such as the one VersionHolder gives.
 */
public final class Version {
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }
}
