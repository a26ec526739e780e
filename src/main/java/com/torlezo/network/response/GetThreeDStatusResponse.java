/*
 * ErrorMessage is separate from BaseResponse's Message; a missing ThreeDStatus reads as 0, which
 * counts as pending.
 */
package com.torlezo.network.response;

/**
 * ThreeDStatus 1 means the 3-D payment failed, 2 that it succeeded; anything else is pending.
 */
public class GetThreeDStatusResponse extends BaseResponse {

    private int ThreeDStatus;
    private String ErrorMessage;

    public int getThreeDStatus() {
        return ThreeDStatus;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
