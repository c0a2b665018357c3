/*
 * Listener with one no-argument method, onExit, for exit notifications.
 */
package ui.callback;

public interface AuthListener {

    void onExit();

}
