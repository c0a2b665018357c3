/*
 * Lets outside code react to real-name authentication failure, to the result with its mode, delay
 * and completion flag, and to closing.
 */
package ui.callback;

import com.ixtafen.policy.EwPolicySDK;
import com.ixtafen.policy.dialog.RealNameAuthDialog;

/**
 * 实名认证回调
 * 提供给外部使用
 */
public interface AuthCallback {
    void onAuthFailed(RealNameAuthDialog.AuthFailedMsg failedMsg);

    void onAuthResult(EwPolicySDK.AuthMode authMode, long delayTime, boolean completed);

    void onClosed();
}
