/*
 * Implements every IMfsAction callback with an empty body. A screen can then subclass it and
 * override only the reports it reacts to; all other reports are dropped silently.
 */
package com.torlezo.utility;

import com.beldevex.common.MfsResponse;
import com.beldevex.mfs.IMfsAction;

/**
 * A wallet job listener that ignores every report; the screens override the ones they handle.
 */
public class MasterPassCallback implements IMfsAction {

    /**
     * This class is not abstract, so a method added to IMfsAction needs an empty override here
     * too, or this class stops compiling.
     */
    @Override
    public void onShowProgress() {
    }

    @Override
    public void onCompleted(MfsResponse response) {
    }

    @Override
    public void onFragmentShown(MfsResponse response) {
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onGetCardType(int cardType) {
    }

    @Override
    public void onGetFirst6Digits(String first6Digits) {
    }

    @Override
    public void onCancelInstallment() {
    }

    @Override
    public void onShowTermsAndConditions() {
    }

    @Override
    public void onMobileNoEntered(String msisdn) {
    }

    @Override
    public void onCheckTermsChanged(boolean isChecked) {
    }

    @Override
    public void onTimerFinish() {
    }
}
