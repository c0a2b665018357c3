package feedback.ui;

/**
 * Space around the feedback dialogs, in dp.
 */
public final class Insets {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
