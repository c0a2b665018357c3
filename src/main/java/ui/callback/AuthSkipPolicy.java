/*
 * Reports whether an authentication skip is shown and whether it is enabled.
 */
package ui.callback;

public interface AuthSkipPolicy {

    boolean isShown();

    boolean isEnabled();

}
