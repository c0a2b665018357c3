/*
 * Two-method callback for outside code: onExit and onAction, both without arguments.
 */
package ui.callback;

/**
 * 退出行为回调
 * 提供给外部使用
 */
public interface ExitActionCallback {
    void onExit();

    void onAction();
}
