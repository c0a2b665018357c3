package ui.callback;

/**
 * 退出回调
 * 提供给外部使用
 */
public interface ExitCallback {
    /**
     * A single notification with no arguments and no return value.
     */
    void onExit();
}
