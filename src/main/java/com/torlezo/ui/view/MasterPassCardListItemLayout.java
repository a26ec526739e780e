/*
 * Shows one saved card as a selectable row: the card name and number, a radio button, a delete
 * link and a CVC field that can be shown or hidden. Taps on the delete link or on the row
 * background are passed to the Callback together with the card from setCard, so setCard and
 * setCallback must be called before the user can tap.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldevex.common.Card;
import com.beldevex.mastercard.android.MfsEditText;
import com.torlezo.R;

public class MasterPassCardListItemLayout extends FrameLayout implements View.OnClickListener {

    @BindView(R.id.radioButton) RadioButton radioButton;
    @BindView(R.id.tvCardName) TextView tvCardName;
    @BindView(R.id.tvDeleteCard) TextView tvDeleteCard;
    @BindView(R.id.tvCardNumber) TextView tvCardNumber;
    @BindView(R.id.llBackground) LinearLayout llBackground;
    @BindView(R.id.etMasterPassCardCvc) MfsEditText etCardCvc;
    @BindView(R.id.tvCvcLabel) TextView tvCvcLabel;

    private Card mCard;
    private Callback mCallback;

    public MasterPassCardListItemLayout(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.layout_master_pass_card_list_item, this, true);
        // Binding must follow the inflate because it looks up the inflated children by id.
        ButterKnife.bind(this);

        tvDeleteCard.setOnClickListener(this);
        llBackground.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (tvDeleteCard == view) {
            mCallback.onDeleteCardClick(mCard);
        } else if (llBackground == view) {
            // Checks only this row's radio before notifying; unchecking other rows is left to the
            // caller through setSelected.
            radioButton.setChecked(true);
            mCallback.onRowClick(this, mCard);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setCard(Card card) {
        mCard = card;
        tvCardName.setText(card.getCardName());
        tvCardNumber.setText(card.getCardNo());
    }

    @Override
    public void setSelected(boolean selected) {
        radioButton.setChecked(selected);
    }

    public String getCvc() {
        return etCardCvc.getText().toString();
    }

    public MfsEditText getCvcEditText() {
        return etCardCvc;
    }

    public void setCvcVisibility(boolean visible) {
        // The CVC field and its label are shown or hidden together; GONE also frees their space.
        etCardCvc.setVisibility(visible ? VISIBLE : GONE);
        tvCvcLabel.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface Callback {

        void onDeleteCardClick(Card card);

        void onRowClick(MasterPassCardListItemLayout itemLayout, Card card);

    }

}
