/*
 * Extends the OTP request with the old and new value and a valueType naming which value changes.
 * The constructor takes the old and new value before token and msisdn, and valueType last, so its
 * argument order differs from the superclass's.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;

/*
* Class that is used to create change value request. The common fields and the reply are the OTP request's.
* */

public class ChangeValueRequest extends OtpRequest {

	@SerializedName("oldValue")
    public String oldValue;
	
	@SerializedName("newValue")
    public String newValue;
	
	@SerializedName("valueType")
    public String valueType;

	public ChangeValueRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXOldValue, String mXNewValue, String mXToken, String mXMsisdn, String mXValueType)
    {
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
		oldValue = mXOldValue;
		newValue = mXNewValue;
		valueType = mXValueType;
    }
}
