/*
 * Fills TrackingActivity's six view fields from a view tree and clears them again. The
 * one-argument constructor looks them up under the activity window's decor view. Each lookup
 * through findRequiredViewAsType fails if its id is absent or has another type, so the layout must
 * hold all six. unbind() nulls the fields and drops the reference to the activity, and a second
 * call throws IllegalStateException.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;

public class TrackingActivity_ViewBinding implements Unbinder {
  private TrackingActivity target;

  public TrackingActivity_ViewBinding(TrackingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrackingActivity_ViewBinding(TrackingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.flMap = Utils.findRequiredViewAsType(source, R.id.flMap, "field 'flMap'", FrameLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPlate = Utils.findRequiredViewAsType(source, R.id.tvPlate, "field 'tvPlate'", TextView.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
    target.fabCall = Utils.findRequiredViewAsType(source, R.id.fabCall, "field 'fabCall'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TrackingActivity target = this.target;
    // A null target marks an instance that has already been unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.flMap = null;
    target.tvName = null;
    target.tvPlate = null;
    target.ivPicture = null;
    target.fabCall = null;
  }
}
