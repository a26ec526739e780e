/*
 * Fills ThreeDPaymentActivity's toolbar and webView fields from a view tree and clears them again.
 * The one-argument constructor looks them up under the activity window's decor view, and unbind()
 * nulls both fields and throws if it is called a second time.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class ThreeDPaymentActivity_ViewBinding implements Unbinder {
  private ThreeDPaymentActivity target;

  public ThreeDPaymentActivity_ViewBinding(ThreeDPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThreeDPaymentActivity_ViewBinding(ThreeDPaymentActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or its view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ThreeDPaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webView = null;
  }
}
