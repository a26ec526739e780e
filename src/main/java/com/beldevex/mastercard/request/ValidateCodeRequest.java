/*
 * Builds a request that carries a verification token and the code to check, each written under the
 * JSON key in its SerializedName annotation.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;

/*
* Class that is used to create validate code request. The common fields and the reply are the
* OTP request's; no msisdn is sent.
* */

public class ValidateCodeRequest extends OtpRequest {

	@SerializedName("verificationToken")
    public String verificationToken;
	
	@SerializedName("verificationCode")
    public String verificationCode;

	public ValidateCodeRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXVerificationToken, String mXVerificationCode, String mXToken)
    {
		// mXToken and mXVerificationToken are separate values: the token goes to the parent, the
		// verification token stays here, and the parent's msisdn slot gets null.
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, null);
		verificationToken = mXVerificationToken;
		verificationCode = mXVerificationCode;
    }
}
