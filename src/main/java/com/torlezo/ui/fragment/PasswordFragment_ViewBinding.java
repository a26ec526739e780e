/*
 * Fills the password fragment's three view fields from a root view by id and clears them on
 * unbind.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;

public class PasswordFragment_ViewBinding implements Unbinder {
  private PasswordFragment target;

  public PasswordFragment_ViewBinding(PasswordFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type.
    target.tvForgotPassword = Utils.findRequiredViewAsType(source, R.id.tvForgotPassword, "field 'tvForgotPassword'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.fabGo = Utils.findRequiredViewAsType(source, R.id.fabGo, "field 'fabGo'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    PasswordFragment target = this.target;
    // Clearing target first makes a repeated unbind fail instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvForgotPassword = null;
    target.etPassword = null;
    target.fabGo = null;
  }
}
