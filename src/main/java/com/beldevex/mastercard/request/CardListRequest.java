/*
 * Holds the fields of a card list request, which Gson writes under the keys named in each
 * @SerializedName, and turns the service's JSON reply into an MfsResponse carrying Card objects.
 * parseResponse needs a TransactionHeader, a TransactionBody and a ServiceFaultDetail in the
 * reply. A non-empty fault ResponseCode ends it with a failure; otherwise each ListItem in the
 * body becomes one Card. A JSONException outside the item loop yields code "1000" and "Server
 * error".
 */
package com.beldevex.mastercard.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.beldevex.common.Card;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.model.ListHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Class that is used to create card list request.
* */

public class CardListRequest {

	@SerializedName("token")
    @Since(1.0)
    public String token;

	@SerializedName("clientId")
    @Since(1.0)
    public String clientId;
	
	@SerializedName("sendSms")
    @Since(1.0)
    public String sendSms;
	
	@SerializedName("dateTime")
    @Since(1.0)
    public String dateTime;
	
	@SerializedName("referenceNo")
    @Since(1.0)
    public String referenceNo;
	
	@SerializedName("sendSmsLanguage")
    @Since(1.0)
    public String sendSmsLanguage;
	
	@SerializedName("clientIp")
    @Since(1.0)
    public String clientIp;
	
	@SerializedName("msisdn")
    @Since(1.0)
    public String msisdn;
	
	@SerializedName("listType")
    @Since(1.0)
    public String listType;

	public MfsResponse parseResponse(String pRequest) {

		try{

			JSONObject jsonRoot = new JSONObject(pRequest);
			// Every segment of these three paths must exist, or getJSONObject throws and the outer
			// catch answers "1000".
			JSONObject jsonHeader = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionHeader");
			JSONObject jsonBody = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Response").getJSONObject("Result").getJSONObject("TransactionBody"); 
			JSONObject jsonFault = jsonRoot.getJSONObject("Data").getJSONObject("Body").getJSONObject("Fault").getJSONObject("Detail").getJSONObject("ServiceFaultDetail");
			
			String sXRequestDateTime = jsonHeader.getString("RequestDateTime");
			String sXResponseDateTime = jsonHeader.getString("ResponseDatetime");

			// The two header keys and these four fault keys are read with getString, so each must
			// be present even on success, where ResponseCode is the empty string.
			String sXResponseCode = jsonFault.getString("ResponseCode");
			String sXResponseDesc = jsonFault.getString("ResponseDesc");
			
			String sXInternalResponseCode = jsonFault.getString("InternalResponseCode");
			String sXInternalResponseDesc = jsonFault.getString("InternalResponseMessage");
			
			ListHolder listHolder = new ListHolder();
			
			MfsResponse resp = new MfsResponse();

			// Transaction id precedence: a fault RefNo is used only if non-empty, then any body
			// RefNo overwrites it even when empty; e.g. fault "A1" and body "" give "".
			if(jsonFault.has("RefNo"))
				if(!jsonFault.getString("RefNo").equals(""))
					resp.setTransactionId(jsonFault.getString("RefNo"));
			
			if(jsonBody.has("RefNo"))
				resp.setTransactionId(jsonBody.getString("RefNo"));
			
			// A non-empty fault code returns before the item list is read, so a failed reply never
			// carries cards.
			if(sXResponseCode.length() > 0)
			{
				resp.setResponseCode(sXResponseCode);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
						
				resp.setResult(false);
				return resp;
			}
			
			// Eleven parallel lists, one per item attribute; each loop pass appends to all of
			// them, so index i in every list belongs to the same ListItem.
			List<String> cardName = new ArrayList<String>();
			List<String> cardValue = new ArrayList<String>();
			
			List<String> cardPromptCpin = new ArrayList<String>();
			List<String> cardPanTail = new ArrayList<String>();
			
			List<String> cardIsMasterPassMember = new ArrayList<String>();
			List<String> cardStatus = new ArrayList<String>();
			
			List<String> cardBankIca = new ArrayList<String>();
			List<String> cardProductName = new ArrayList<String>();

			List<String> cardLoyaltyCode = new ArrayList<String>();
			List<String> cardUniqueId = new ArrayList<String>();
			
			List<String> cardEftCode = new ArrayList<String>();
			

			// This catch takes any Exception, JSONException included, so a missing ListItems
			// object, a non-array ListItem or an item without Name or Value1 ends as
			// E_NO_CARD_FOUND with result false, keeping the transaction id already set.
			try {

				JSONArray jsonItems = jsonBody.getJSONObject("ListItems").getJSONArray("ListItem");

	            for( int i = 0 ; i < jsonItems.length() ; ++i) {
	            	
	            	JSONObject jsonItem = jsonItems.getJSONObject(i);
	            	
	            	// Name and Value1 are required; every other item key is optional and defaults
	            	// to "", so absent keys never put null into the lists.
	            	String sXCardName = jsonItem.getString("Name");
	            	String sXPromptCpin = "";
	            	 
	            	if(jsonItem.has("PromptCpin"))
	            		sXPromptCpin = jsonItem.getString("PromptCpin");
	            	
	            	String sXCardValue = jsonItem.getString("Value1");
	            	String sXCardPanTail = (jsonItem.has("Value2")?jsonItem.getString("Value2"):"");

	            	String sXIsMasterPassMember = (jsonItem.has("IsMasterPassMember") ? jsonItem.getString("IsMasterPassMember") : "");
	            	String sXCardStatus = (jsonItem.has("CardStatus") ? jsonItem.getString("CardStatus") : "");
	            	
	            	String sXBankIca = (jsonItem.has("BankIca") ? jsonItem.getString("BankIca") : "");
	            	String sXCardLoyaltyCode =(jsonItem.has("LoyaltyCode") ? jsonItem.getString("LoyaltyCode") : "");
	            	
	            	String sXProductName = (jsonItem.has("ProductName") ? jsonItem.getString("ProductName") : "");
	            	String sXCardUniqueId = (jsonItem.has("UniqueId") ? jsonItem.getString("UniqueId") : "");
	            	
	            	String sXEftCode = (jsonItem.has("EftCode") ? jsonItem.getString("EftCode") : "");

	            	cardIsMasterPassMember.add(sXIsMasterPassMember);
	            	cardName.add(sXCardName);
	            	
	            	cardValue.add(sXCardValue);
	            	cardPromptCpin.add(sXPromptCpin);
	            	
	            	cardPanTail.add(sXCardPanTail);
	            	cardStatus.add(sXCardStatus);
	            	
	            	cardProductName.add(sXProductName);
	            	cardLoyaltyCode.add(sXCardLoyaltyCode);
	            	
	            	cardBankIca.add(sXBankIca);
	            	cardUniqueId.add(sXCardUniqueId);

	            	cardEftCode.add(sXEftCode);
	            }
	   
			} catch (Exception e) {

				e.printStackTrace();

				resp.setResponseCode("E_NO_CARD_FOUND");
				resp.setResult(false);
				
				return resp;
			}

			// Field to holder list: Name to cardNames, Value1 to cardNumbers, Value2 to panTails,
			// and every other field to the list named after it.
			listHolder.setCardNames(cardName);
			listHolder.setCardNumbers(cardValue);
			
			listHolder.setPanTails(cardPanTail);
			listHolder.setIsMasterPassMembers(cardIsMasterPassMember);
			
			listHolder.setCardStatuses(cardStatus);
			listHolder.setBankIcas(cardBankIca);

			listHolder.setLoyaltyCodes(cardLoyaltyCode);
			listHolder.setProductNames(cardProductName);
			
			listHolder.setUniqueIds(cardUniqueId);
			listHolder.setEftCodes(cardEftCode);

			listHolder.setPromptCpins(cardPromptCpin);
			
			if(sXResponseCode.length() > 0)
			{
				resp.setResponseCode(sXResponseCode);
				resp.setResponseDescription(sXResponseDesc);
				
				resp.setInternalResponseCode(sXInternalResponseCode);
				resp.setInternalResponseDescription(sXInternalResponseDesc);
				
				resp.setResult(false);
				resp.setToken(token);
			}
			else
			{
				// Builds one Card per index, passing name, card number (Value1), pan tail
				// (Value2), PromptCpin, IsMasterPassMember, BankIca, CardStatus, ProductName and
				// LoyaltyCode in that order; all are strings, so reordering would swap fields
				// without a compile error.
				ArrayList<Card> cards = new ArrayList<Card>();
				
				for( int i = 0; i< listHolder.getCardNames().size(); i++)
				{
					cards.add(new Card(listHolder.getCardNames().get(i), listHolder.getCardNumbers().get(i), listHolder.getPanTails().get(i), listHolder.getPromptCpins().get(i),
							listHolder.getIsMasterPassMembers().get(i), listHolder.getBankIcas().get(i), listHolder.getCardStatuses().get(i),
							listHolder.getProductNames().get(i), listHolder.getLoyaltyCodes().get(i)));
				}

				resp.setCards(cards);
				// The code is reset to "" and replaced only when no card was built, so a non-empty
				// list gives "" with result true, while an empty ListItem array gives
				// E_NO_CARD_FOUND with result false.
				resp.setResponseCode("");
				
				if(cards.size() == 0)
				{
					resp.setResponseCode("E_NO_CARD_FOUND");
					resp.setResult(false);
				}
				else
				{
					resp.setResult(true);
				}
			}

			return resp;
			
		} catch (JSONException e) {

			MfsResponse resp = new MfsResponse();
			resp.setResult(false);
			resp.setResponseCode("1000");
            resp.setResponseDescription("Server error");

			return resp;	
		} 
	}
	
	/**
	 * Argument order differs from field order: date-time and reference number come before the SMS
	 * flag, so callers must follow this signature.
	 */
	public CardListRequest(String pToken, String pClientId, String pDateTime, String pRefNo, String pSendSms, String pSendSmsLanguage, String pClientIp, String pMsisdn, String pListType)
    {
		token = pToken;
		clientId = pClientId;
		sendSms = pSendSms;
		dateTime = pDateTime;
		referenceNo = pRefNo;
		sendSmsLanguage = pSendSmsLanguage;
		clientIp = pClientIp;
		msisdn = pMsisdn;
		listType = pListType;
    }
}
