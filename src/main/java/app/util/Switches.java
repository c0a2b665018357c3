/*
 * Singleton holding static switches; isEnabled returns the enabled flag, which defaults to false
 * as a static boolean.
 */
package app.util;

public final class Switches {

    public static final Switches INSTANCE = new Switches();
    private static boolean enabled;


    private static boolean active = true;
    private static long[] timestamps = new long[]{0L};

    private Switches() {
    }

    public static final boolean isEnabled() {
        return enabled;
    }

}
