/*
 * Binds LoginActivity's single fragment container by id and type, and releases it on unbind. The
 * container must be present in the layout, or construction fails.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root searched when none is given.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.flFragmentRoot = Utils.findRequiredViewAsType(source, R.id.flFragmentRoot, "field 'flFragmentRoot'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flFragmentRoot = null;
  }
}
