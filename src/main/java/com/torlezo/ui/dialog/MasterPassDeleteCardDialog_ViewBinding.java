/*
 * Assigns the two message texts and the OK and Cancel buttons of MasterPassDeleteCardDialog from
 * an inflated layout, and nulls them again in unbind. unbind clears its own target before the
 * fields, so a second call finds null and throws instead of touching the dialog.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class MasterPassDeleteCardDialog_ViewBinding implements Unbinder {
  private MasterPassDeleteCardDialog target;

  public MasterPassDeleteCardDialog_ViewBinding(MasterPassDeleteCardDialog target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type, so all four views
    // must exist in the layout.
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.tvLastCardMessage = Utils.findRequiredViewAsType(source, R.id.tvLastCardMessage, "field 'tvLastCardMessage'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
  }

  @Override
  public void unbind() {
    MasterPassDeleteCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMessage = null;
    target.tvLastCardMessage = null;
    target.btnOk = null;
    target.btnCancel = null;
  }
}
