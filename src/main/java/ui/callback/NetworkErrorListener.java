package ui.callback;

/**
 * Listener type of the network-error dialog; the dialog calls nothing on it yet.
 */
public interface NetworkErrorListener {
}
