package com.torlezo.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.beldevex.common.Card;
import com.torlezo.R;

/**
 * Confirms deleting a card. setCard, and enableLastCard if wanted, must be called before the
 * dialog lays out, because setProperties reads them; without a card it closes.
 */
public class MasterPassDeleteCardDialog extends BaseDialog implements View.OnClickListener {

  @BindView(R.id.tvMessage) TextView tvMessage;
  @BindView(R.id.tvLastCardMessage) TextView tvLastCardMessage;
  @BindView(R.id.btnOk) Button btnOk;
  @BindView(R.id.btnCancel) Button btnCancel;

  private Card mCard;
  private Callback mCallback;
  private boolean mIsLastCardEnabled;

  @Override
  public int getLayoutId() {
    return R.layout.dialog_master_pass_delete_card;
  }

  @Override
  public void bindEvents() {
    btnOk.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
  }

  @Override
  public void setProperties() {
    // Recreated by the system (e.g. on rotation), the dialog has lost its card and callback, so it
    // closes; the user taps delete again.
    if (mCard == null) {
      dismiss();
      return;
    }
    tvMessage.setText(getString(R.string.master_pass_delete_card_dialog_message, mCard.getCardName()));

    // The last-card warning is shown only after enableLastCard.
    if (!mIsLastCardEnabled) {
      tvLastCardMessage.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    if (btnOk == view) {
      // OK needs a callback to be set, and the callback runs before the dismiss.
      mCallback.onDeleteButtonClick();
      dismiss();
    } else if (btnCancel == view) {
      dismiss();
    }
  }

  public void setCard(Card card) {
    mCard = card;
  }

  public void setCallback(Callback callback) {
    mCallback = callback;
  }

  public void enableLastCard() {
    mIsLastCardEnabled = true;
  }

  public interface Callback {

    void onDeleteButtonClick();
  }
}
