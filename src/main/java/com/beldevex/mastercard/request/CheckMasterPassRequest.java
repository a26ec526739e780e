/*
 * Adds nothing to the card status request; only the type differs, and all seven arguments pass
 * straight through in the same order.
 */
package com.beldevex.mastercard.request;

/*
* Class that is used to create check wallet user request. Same fields and reply (AccountStatus as
* the card status) as the card status request.
* */

public class CheckMasterPassRequest extends CardStatusRequest {

	public CheckMasterPassRequest(String mXClientId, String mXDateTime, String mXRefNo, String mXSendSms, String mXSendSmsLanguage, String mXToken, String mXMsisdn)
	{
		super(mXClientId, mXDateTime, mXRefNo, mXSendSms, mXSendSmsLanguage, mXToken, mXMsisdn);
	}
}
