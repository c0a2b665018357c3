/*
 * Click listener whose onClick receives the clicked view and returns a boolean.
 */
package ui.callback;

import android.view.View;

/**
 * 视图点击监听器
 * 提供给外部使用
 */
public interface ViewClickListener {
    boolean onClick(View view);
}
