/*
 * Sits between the SDK and the scanner. onCreate starts the scanner activity once, and
 * onActivityResult turns its result into a call on the static MfsRunner.callback before closing.
 * The callback is read only when the result arrives, so it must be set by then.
 */
package com.beldevex.mastercard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Scans a card with the camera and hands the number and expiry to MfsRunner.callback, or tells it
 * the scan was cancelled, then closes.
 */
public class MfsCardIOActivity extends Activity {

    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner starts only on a fresh start; after a recreation it is already running and
        // its result still returns here, so launching again would stack a second scan.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CardIOActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ICardIOCallback callback = MfsRunner.callback;
        // With no callback, or with another request code, nothing is reported, but the activity
        // still finishes.
        if (requestCode == REQUEST_SCAN && callback != null) {
            CreditCard card = data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)
                    ? (CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT) : null;
            // A back press gives null data and lands in the cancel branch, as does a result
            // without a number.
            if (card != null && card.cardNumber != null && card.cardNumber.length() > 0) {
                // The expiry texts match the spinners' items: a two-digit month and a four-digit
                // year, or "" when the scan read no expiry.
                String month = card.expiryMonth > 0 ? String.format("%02d", card.expiryMonth) : "";
                // The year is passed unpadded, while the month above is padded, so expiryMonth 7
                // becomes "07".
                String year = card.expiryYear > 0 ? String.valueOf(card.expiryYear) : "";
                callback.onCardScanned(card.cardNumber, month, year);
            } else {
                callback.onScanCanceled();
            }
        }
        // finish runs on every result, so this activity never stays on screen after the scan.
        finish();
    }
}
