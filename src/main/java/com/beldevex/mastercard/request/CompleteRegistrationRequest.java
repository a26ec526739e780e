/*
 * Adds the user's verification code and the verification token to the OTP request's fields. The
 * constructor takes the code between token and msisdn, so its argument order differs from the
 * superclass's.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;

/*
* Class that is used to create complete registration request. The common fields and the reply are the OTP request's.
* */

public class CompleteRegistrationRequest extends OtpRequest {

	@SerializedName("verificationCode")
    public String verificationCode;
	
	@SerializedName("verificationToken")
    public String verificationToken;

	public CompleteRegistrationRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXVerificationCode, String mXMsisdn, String mXVerificationToken)
    {
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
		verificationCode = mXVerificationCode;
		verificationToken = mXVerificationToken;
    }
}
