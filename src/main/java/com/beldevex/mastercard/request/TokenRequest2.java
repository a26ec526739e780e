package com.beldevex.mastercard.request;

/*
* Class that is used to create token2 request. Same fields and reply as the OTP request.
* */

public class TokenRequest2 extends OtpRequest {

	public TokenRequest2(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXMsisdn)
	{
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
	}
}
