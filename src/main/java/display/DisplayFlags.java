package display;

/**
 * Which of a category's names is shown: the secondary (simplified Chinese) one when
 * secondaryEnabled, the tertiary (traditional Chinese) one when both are set. The splash sets
 * them from the device locale.
 */
public abstract class DisplayFlags {
    public static boolean secondaryEnabled;
    public static boolean tertiaryEnabled;
}
