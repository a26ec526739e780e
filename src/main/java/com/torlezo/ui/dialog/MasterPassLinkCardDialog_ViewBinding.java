/*
 * Binds the Cancel and OK buttons of MasterPassLinkCardDialog by id and type from the given view,
 * and clears them in unbind.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class MasterPassLinkCardDialog_ViewBinding implements Unbinder {
  private MasterPassLinkCardDialog target;

  public MasterPassLinkCardDialog_ViewBinding(MasterPassLinkCardDialog target, View source) {
    this.target = target;

    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
  }

  @Override
  public void unbind() {
    MasterPassLinkCardDialog target = this.target;
    // Nulling target before the fields makes unbind a one-time call; a repeat throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancel = null;
    target.btnOk = null;
  }
}
