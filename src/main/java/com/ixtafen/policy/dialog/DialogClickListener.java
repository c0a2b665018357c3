/*
 * Click listener that forwards each click to the exit-confirm builder's static handleClick,
 * together with the builder and the bundle captured at construction.
 */
package com.ixtafen.policy.dialog;

import android.os.Bundle;
import android.view.View;

import ui.callback.AuthListener;

public final class DialogClickListener implements View.OnClickListener {
  
  public final AuthExitConfirmDialog.AuthExitConfirmBuilder dialog;
  
  public final Bundle bundle;
  
  public DialogClickListener(AuthExitConfirmDialog.AuthExitConfirmBuilder dialog, AuthListener authListener, Bundle bundle) {
    this.dialog = dialog;
    this.bundle = bundle;
  }
  
  @Override
  public final void onClick(View view) {
    AuthExitConfirmDialog.AuthExitConfirmBuilder.handleClick(dialog, null, bundle, view);
  }
}
