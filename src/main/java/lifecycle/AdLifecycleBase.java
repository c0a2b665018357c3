package lifecycle;

/**
 * An ad surface that is on screen while registered with {@link AdCardHelper}; the tag names it.
 */
public abstract class AdLifecycleBase {
    public abstract String getTag();
}
