/*
 * Shows a message with an OK button that dismisses the dialog; the text is given through
 * setMessage, which works both before and after the views exist.
 */
package com.torlezo.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlezo.R;

public class ErrorDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvMessage;
    private Button btnOk;

    private String mMessage;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_error;
    }

    @Override
    public void initViews() {
        super.initViews();

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnOk = (Button) findViewById(R.id.btnOk);

        // A message set before the dialog was shown is applied here; a null or empty message hides
        // the text view.
        if (TextUtils.isEmpty(mMessage)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(mMessage);
        }
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnOk) {
            dismiss();
        }
    }

    /**
     * Before initViews the value is only stored; after that the text view is updated directly.
     */
    public void setMessage(String message) {
        mMessage = message;

        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }
}
