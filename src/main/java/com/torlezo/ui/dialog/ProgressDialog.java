/*
 * Shows the dialog_progress layout in a non-cancellable dialog with no title bar on a transparent
 * window.
 */
package com.torlezo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.torlezo.R;

public class ProgressDialog extends Dialog {

  public ProgressDialog(Context context) {
    // Passing false makes a back press unable to close it, and no cancel listener is attached.
    super(context, false, (DialogInterface.OnCancelListener) null);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_progress);
  }
}
