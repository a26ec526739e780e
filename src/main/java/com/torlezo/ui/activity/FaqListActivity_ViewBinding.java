/*
 * Fills FaqListActivity's toolbar and listView fields from the view tree and clears them again on
 * unbind. Each view must exist with the expected type, or binding fails.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class FaqListActivity_ViewBinding implements Unbinder {
  private FaqListActivity target;

  public FaqListActivity_ViewBinding(FaqListActivity target) {
    // With no explicit root, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public FaqListActivity_ViewBinding(FaqListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    FaqListActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
  }
}
