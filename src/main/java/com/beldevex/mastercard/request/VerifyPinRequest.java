/*
 * Request with no fields or logic of its own; every argument goes to the parent constructor in the
 * same order.
 */
package com.beldevex.mastercard.request;

/*
* Class that is used to create verify pin request. Same fields and reply as the OTP request.
* */

public class VerifyPinRequest extends OtpRequest {

	public VerifyPinRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXMsisdn)
	{
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
	}
}
