/*
 * Adds the wallet alias of the new card to the OTP request's fields; Gson writes it under the key
 * accountAliasName.
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;

/*
* Class that is used to create add card request. The common fields and the reply are the OTP request's.
* */

public class AddCardRequest extends OtpRequest {

	@SerializedName("accountAliasName")
    public String accountAliasName;

	public AddCardRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXMsisdn, String mXAccountAliasName)
    {
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
		accountAliasName = mXAccountAliasName;
    }
}
