/*
 * Looks up InvitationActivity's toolbar, share button and two text views by id, checks their types
 * and assigns them to its fields; unbind sets them back to null. A missing view or a wrong type
 * makes the constructor fail, and unbind may run only once.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class InvitationActivity_ViewBinding implements Unbinder {
  private InvitationActivity target;

  public InvitationActivity_ViewBinding(InvitationActivity target) {
    // The search root defaults to the window's decor view, which covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public InvitationActivity_ViewBinding(InvitationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'btnShare'", Button.class);
    target.tvInvitationCode = Utils.findRequiredViewAsType(source, R.id.tvInvitationCode, "field 'tvInvitationCode'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    InvitationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind hit the exception above.
    this.target = null;

    target.toolbar = null;
    target.btnShare = null;
    target.tvInvitationCode = null;
    target.tvDesc = null;
  }
}
