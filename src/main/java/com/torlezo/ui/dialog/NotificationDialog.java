/*
 * Shows the alert text of a Notification passed through newInstance, with one button to dismiss
 * and one to open the related reservation. The notification travels in the arguments bundle, is
 * read back in defineObjects and is shown in setProperties, so setProperties depends on
 * defineObjects having run.
 */
package com.torlezo.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlezo.R;
import com.torlezo.content.model.Notification;
import com.torlezo.ui.activity.ReservationsActivity;

public class NotificationDialog extends BaseDialog implements View.OnClickListener {

  public static final String EXTRA_NOTIFICATION = "extra.notification";

  private TextView tvMessage;
  private Button btnOk;
  private Button btnShow;

  private Notification mNotification;

  public static NotificationDialog newInstance(Notification notification) {
    Bundle arguments = new Bundle();
    arguments.putSerializable(EXTRA_NOTIFICATION, notification);

    NotificationDialog fragment = new NotificationDialog();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_notification;
  }

  @Override
  public void initViews() {
    tvMessage = (TextView) findViewById(R.id.tvMessage);
    btnOk = (Button) findViewById(R.id.btnOk);
    btnShow = (Button) findViewById(R.id.btnShow);
  }

  @Override
  public void defineObjects() {
    // Without the arguments set by newInstance, getArguments returns null and this line throws, so
    // the dialog must be created through newInstance.
    mNotification = (Notification) getArguments().getSerializable(EXTRA_NOTIFICATION);
  }

  @Override
  public void bindEvents() {
    btnOk.setOnClickListener(this);
    btnShow.setOnClickListener(this);
  }

  @Override
  public void setProperties() {
    tvMessage.setText(mNotification.getAlert());
  }

  @Override
  public void onClick(View view) {
    if (btnOk == view) {
      dismiss();
    } else if (btnShow == view) {
      // Show passes the reservation id to ReservationsActivity under its EXTRA_RESERVATION_ID key
      // and closes the dialog after starting it.
      Intent intent = new Intent(context, ReservationsActivity.class);
      intent.putExtra(ReservationsActivity.EXTRA_RESERVATION_ID, mNotification.getReservationId());
      startActivity(intent);

      dismiss();
    }
  }
}
