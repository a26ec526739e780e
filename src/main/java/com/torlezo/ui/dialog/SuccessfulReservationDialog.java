/*
 * Confirms a finished reservation and, on OK, restarts the app at MainActivity as a fresh task.
 * enableMasterPass must be called before setProperties to switch the message and show the
 * MasterPass logo. Otherwise the layout's default message stays and the logo is hidden.
 */
package com.torlezo.ui.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.ui.activity.MainActivity;

public class SuccessfulReservationDialog extends BaseDialog implements View.OnClickListener {

  @BindView(R.id.tvMessage) TextView tvMessage;
  @BindView(R.id.ivMasterPassLogo) ImageView ivMasterPassLogo;
  @BindView(R.id.btnOk) Button btnOk;

  private boolean mIsMasterPassEnabled;

  @Override
  public int getLayoutId() {
    return R.layout.dialog_successful_reservation;
  }

  @Override
  public void initViews() {
    btnOk = (Button) findViewById(R.id.btnOk);
  }

  @Override
  public void bindEvents() {
    btnOk.setOnClickListener(this);
  }

  @Override
  public void setProperties() {
    // A back press does not close this dialog, so OK is the way forward.
    setCancelable(false);

    if (mIsMasterPassEnabled) {
      tvMessage.setText(R.string.payment_activity_successfull_reservation_dialog_message_masterpass);
      ivMasterPassLogo.setVisibility(View.VISIBLE);
    } else {
      ivMasterPassLogo.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    if (view == btnOk) {
      Intent intent = new Intent(getActivity(), MainActivity.class);
      // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so pressing
      // back in MainActivity does not return to the reservation flow.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      startActivity(intent);
    }
  }

  public void enableMasterPass() {
    mIsMasterPassEnabled = true;
  }
}
