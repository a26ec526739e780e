/*
 * Finds MasterPassTermsActivity's web view and OK button by id, checks their types and stores them
 * in its fields. unbind clears both fields and may run only once.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class MasterPassTermsActivity_ViewBinding implements Unbinder {
  private MasterPassTermsActivity target;

  public MasterPassTermsActivity_ViewBinding(MasterPassTermsActivity target) {
    // Without an explicit root, the lookup uses the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MasterPassTermsActivity_ViewBinding(MasterPassTermsActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
  }

  @Override
  public void unbind() {
    MasterPassTermsActivity target = this.target;
    // A repeated unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnOk = null;
  }
}
