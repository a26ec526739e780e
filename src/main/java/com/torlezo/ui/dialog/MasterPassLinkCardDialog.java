/*
 * Two-button prompt that closes itself and then reports the user's choice through the Callback
 * given to setCallback.
 */
package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.torlezo.R;

public class MasterPassLinkCardDialog extends BaseDialog implements View.OnClickListener {

  @BindView(R.id.btnCancel) Button btnCancel;
  @BindView(R.id.btnOk) Button btnOk;

  private Callback mCallback;

  @Override
  public int getLayoutId() {
    return R.layout.dialog_master_pass_link_card;
  }

  @Override
  public void bindEvents() {
    btnCancel.setOnClickListener(this);
    btnOk.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    // Both branches dismiss before calling back, and setCallback must be called before the dialog
    // is shown, because both buttons call mCallback directly.
    if (btnCancel == view) {
      dismiss();
      mCallback.onCancelButtonClick();
    } else if (btnOk == view) {
      dismiss();
      mCallback.onOkButtonClick();
    }
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public interface Callback {

    void onCancelButtonClick();
    void onOkButtonClick();
  }
}
