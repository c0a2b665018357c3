/*
 * Single-method callback that delivers one boolean result to outside code.
 */
package ui.callback;

/**
 * 布尔值回调
 * 提供给外部使用
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
