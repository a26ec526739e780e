/*
 * Receives MfsCardIOActivity's scan outcome: either a number with its expiry texts, or a cancel
 * when the scan brought back nothing usable.
 */
package com.beldevex.mastercard.android;

/**
 * The result of one card scan. The expiry texts are as the expiry spinners list them, or "" when
 * the scan found none.
 */
public interface ICardIOCallback {

    void onCardScanned(String number, String expireMonthNo, String expireYearText);

    void onScanCanceled();
}
