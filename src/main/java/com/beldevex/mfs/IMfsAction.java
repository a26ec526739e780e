/*
 * Callbacks through which the host follows a wallet job: progress, each SDK screen shown, details
 * of the card number and mobile number as they are entered, terms and installment actions, the
 * timer, cancellation and the final result.
 */
package com.beldevex.mfs;

import com.beldevex.common.MfsResponse;

/**
 * What the runner reports to the host during a wallet job. Calls may come on worker threads.
 */
public interface IMfsAction {

    void onShowProgress();

    /**
     * The final result of the job.
     */
    void onCompleted(MfsResponse response);

    /**
     * An SDK screen appeared; response.getLastScreen() tells which.
     */
    void onFragmentShown(MfsResponse response);

    void onCanceled();

    /**
     * 0 empty, 1 Visa, 2 MasterCard, 3 Amex, 4 a number starting with 6, 5 other.
     */
    void onGetCardType(int cardType);

    void onGetFirst6Digits(String first6Digits);

    void onCancelInstallment();

    void onShowTermsAndConditions();

    void onMobileNoEntered(String msisdn);

    void onCheckTermsChanged(boolean isChecked);

    void onTimerFinish();
}
