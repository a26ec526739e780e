/*
 * Provides one client object for a set of JSON-over-HTTP operations covering card registration and
 * removal, purchases, one-time-code checks and user updates. Each public operation follows the
 * same path. It may percent-encode or encrypt some inputs, then builds a request object from its
 * arguments and values read from Utils. That object is serialized with the shared Gson instance
 * and posted to the base URL joined with an endpoint name, and the request object parses the reply
 * into an MfsResponse. Exceptions thrown inside those try blocks are turned into a failed
 * MfsResponse with a fixed error code; registerCard's PAN encryption runs outside them. The
 * transport, Gson and encoded time zone are fixed at construction, and only the base URL can
 * change later, through setBaseUrl.
 */
package com.beldevex.mfs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldevex.network.HttpTransport;
import com.beldevex.common.MfsResponse;
import com.beldevex.mastercard.crypto.Base64Codec;
import com.beldevex.mastercard.crypto.CipherUtil;
import com.beldevex.mastercard.db.Utils;
import com.beldevex.mastercard.request.AccountListRequest;
import com.beldevex.mastercard.request.AddCardRequest;
import com.beldevex.mastercard.request.CardListRequest;
import com.beldevex.mastercard.request.CardLinkRequest;
import com.beldevex.mastercard.request.CardPurchaseRequest;
import com.beldevex.mastercard.request.CardStatusRequest;
import com.beldevex.mastercard.request.ChangeValueRequest;
import com.beldevex.mastercard.request.CheckMasterPassRequest;
import com.beldevex.mastercard.request.CompleteRegistrationRequest;
import com.beldevex.mastercard.request.ForgotPasswordRequest;
import com.beldevex.mastercard.request.MerchantPaymentRequest;
import com.beldevex.mastercard.request.OtpRequest;
import com.beldevex.mastercard.request.PurchaseRequest;
import com.beldevex.mastercard.request.ValidateCodeRequest;
import com.beldevex.mastercard.request.ValidationRequest;
import com.beldevex.mastercard.request.VerifyPinRequest;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.client.HttpResponseException;

/**
 * Holds no per-call state beyond its four fields, so one instance can serve any number of
 * sequential operations; each call builds its own request object and URL string.
 */
public class MfsClient
{
    /**
     * Performs every POST. Each operation treats the returned string as the reply body, and the
     * IOException subtypes it throws decide which error code the caller sees.
     */
    HttpTransport transport;
    /**
     * Prefix for every endpoint. Operations append "/" and the endpoint name, so the value should
     * not end with a slash or the path would contain "//".
     */
    String baseUrl;
    /**
     * Built once with default settings and shared by all calls. Default Gson serializes the
     * request's fields by reflection and leaves out fields that are null.
     */
    Gson         gson;
    /**
     * Computed once so each card request can reuse it; sendCardRequest is its only reader.
     */
    String       encodedTimeZone;

    /**
     * A null timeZone makes URLEncoder.encode throw here, so construction fails rather than some
     * later request.
     */
    public MfsClient(String baseUrl, HttpTransport httpTransport, String timeZone)
    {
        super();
        transport = httpTransport;
        this.baseUrl = baseUrl;
        gson = new GsonBuilder().create();
        // The single-argument URLEncoder.encode uses the platform default charset. A time zone
        // that contains only ASCII letters and digits comes out unchanged; "+01" becomes "%2B01".
        encodedTimeZone = URLEncoder.encode(timeZone);
    }

    /**
     * Later calls pick up the new prefix at once, because every operation concatenates baseUrl
     * afresh when it posts.
     */
    public void setBaseUrl(String url)
    {
        this.baseUrl = url;
    }

    /**
     * Shared body of registerCard and deleteCard. It encodes the alias, encrypts a non-empty CVV,
     * builds one CardLinkRequest and chooses the endpoint from actionType. registerType and
     * actionType are passed straight into the request: "A"/"A" from registerCard and "E"/"D" from
     * deleteCard.
     */
    private MfsResponse sendCardRequest(String token, String msisdn, String cardHolderName, String listAccount,
            String registerType, String actionType, String pan, String expiryDate, String cvv, String accountAliasName,
            String delinkReason)
    {
        try
        {
            // Percent-encodes the card alias before it goes into JSON, so "My card" is sent as
            // "My+card". A null accountAliasName throws here and ends up as E_INTERNAL_ERROR.
            String encodedAliasName = URLEncoder.encode(accountAliasName, "utf-8");
            // US-ASCII gives one byte per character for a digit-only CVV. Any non-ASCII character
            // would be replaced by '?' before encryption.
            Charset cset = Charset.forName("US-ASCII");
            // The CVV is encrypted only when it is non-empty. A null CVV stays null and an empty
            // one stays empty, and both reach CardLinkRequest as given.
            if (cvv != null && !cvv.equalsIgnoreCase(""))
            {
                byte[] cvvBytes = cvv.getBytes(cset);

                // Encrypts with a public key built from the two embedded Base64 strings. The same
                // pair is repeated in every method here that encrypts, so a key change must be
                // made in all of them.
                cvvBytes = CipherUtil.encrypt(cvvBytes,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                // The ciphertext is binary, so it is Base64-encoded to travel as a JSON string,
                // and it replaces the plain CVV in the local variable.
                cvv = Base64Codec.encode(cvvBytes);
            }

            // Most arguments after the caller's values are literals passed by position, and
            // CardLinkRequest's constructor order gives them their meaning. Inserting or
            // reordering a parameter there shifts every literal. Utils is queried on each call
            // rather than cached here.
            CardLinkRequest request = new CardLinkRequest(token, Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(),
                    Utils.getLanguage(), "", msisdn, registerType, "MWA", "Y", encodedTimeZone, actionType, pan,
                    expiryDate, cvv, encodedAliasName,
                    delinkReason, "05", "Y", "6", "110010", cardHolderName, "Y");

            // Only actionType "D" posts to deleteCard; anything else, including registerCard's
            // "A", posts to register. The comparison is case-sensitive, so "d" would go to
            // register.
            String op = actionType.equals("D") ? "deleteCard" : "register";
            // The transport returns the whole reply body as a string, so this call completes only
            // after the server has answered or the transport has thrown.
            String respJson = transport.post(baseUrl + "/" + op, gson.toJson(request));
            // Parsing is left to the request object, so each request type decides how its reply
            // maps onto MfsResponse.
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            // HttpResponseException is an IOException subtype, so its catch clause must stay ahead
            // of the IOException one. If it moved below, HTTP status failures would be reported as
            // E_INTERNET_CONNECTION.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            // A status of 404 gives E_HTTP_CLIENT_ERRORS and 503 gives E_HTTP_SERVER_ERRORS. A
            // status outside 400–599 leaves the response code unset, while result stays false.
            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            // Socket timeouts are InterruptedIOException subclasses, so they land here. This
            // clause must come before the general IOException catch or timeouts would lose their
            // own code.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        } catch (IOException ex)
        {
            // Any other I/O failure from the transport is reported as a connectivity problem.
            // URLEncoder's UnsupportedEncodingException would also end up here, though the Java
            // platform always supports "utf-8".
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            // Runtime failures end here, such as a NullPointerException from a null argument or an
            // exception from encryption or response parsing. The stack trace goes to standard
            // error and the caller gets code E_INTERNAL_ERROR with description "Error".
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Encrypts the PAN itself and leaves the CVV to sendCardRequest. The PAN step runs outside any
     * try block, so a null pan or an encryption failure reaches the caller as an unchecked
     * exception instead of an error MfsResponse.
     */
    public MfsResponse registerCard(String token, String msisdn, String cardHolderName, String listAccount, String pan,
            String expiryDate,
            String cvv, String accountAliasName)
    {
        // A card number is expected to be ASCII digits. Any other character would be replaced
        // before encryption.
        byte[] panb = pan.getBytes(Charset.forName("US-ASCII"));

        panb = CipherUtil.encrypt(panb,
                CipherUtil.createPublicKey(
                        "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                        "Aw=="));
        // Only the Base64 ciphertext is handed on, so sendCardRequest never sees the plain PAN.
        pan = Base64Codec.encode(panb);
        // delinkReason is empty for registration. deleteCard is the only caller that supplies one.
        return sendCardRequest(token, msisdn, cardHolderName, listAccount, "A", "A", pan, expiryDate, cvv, accountAliasName,
                "");
    }

    /**
     * Sends action type "D" with an empty CVV, cardholder name and account list. Because the CVV is
     * empty, sendCardRequest skips its encryption.
     */
    public MfsResponse deleteCard(String token, String msisdn, String pan, String expiryDate, String accountAliasName,
            String delinkReason)
    {
        // The pan is handed to sendCardRequest without the encryption that registerCard applies.
        // registerType "E" with actionType "D" routes the request to the deleteCard endpoint.
        return sendCardRequest(token, msisdn, "", "", "E", "D", pan, expiryDate, "", accountAliasName, delinkReason);
    }

    /**
     * Parameter order is msisdn then token, the reverse of most card methods. Both are Strings, so
     * a swapped call still compiles.
     */
    public MfsResponse listAccounts(String msisdn, String token)
    {

        try
        {
            // Asks for a list of type "ACCOUNT". The empty string fills the same constructor
            // position that the other request types also fill with "".
            CardListRequest request = new CardListRequest(token, Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(), Utils.getLanguage(), "", msisdn, "ACCOUNT");
            // Posts to listManagement; the list type travels in the body, not in the path.
            String respJson = transport.post(baseUrl + "/listManagement", gson.toJson(request));
            // Whatever account list the reply holds is exposed only through the MfsResponse that
            // CardListRequest builds.
            MfsResponse parsedResp = request.parseResponse(respJson);
            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            // Same status mapping as the card methods. The description is "Connection error"
            // whichever code is chosen.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            // Timeouts are reported apart from other network failures, so a caller can choose to
            // retry them separately.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            // Printing the trace is the only record of the cause, because the returned response
            // carries just the generic code and "Error".
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Pays a merchant order from a stored account. It percent-encodes the account name, encrypts a
     * non-empty CVV, and adds the macro-merchant id and the additional-parameter map from Utils.
     */
    public MfsResponse remotePurchaseOther(String token, String accountName, String amount, String msisdn,
            String orderNo,
            String cvv)
    {

        try
        {
            // "Main account" becomes "Main+account". A null accountName throws
            // NullPointerException and the caller gets E_INTERNAL_ERROR.
            String encodedAccountName = URLEncoder.encode(accountName, "utf-8");
            // The key/value map from Utils is attached to the request unchanged, and Gson
            // serializes its entries with the rest of the body.
            HashMap<String, Object> kv = Utils.getAdditionalParameters();
            Charset cset = Charset.forName("US-ASCII");
            // Same empty check as in sendCardRequest: an absent CVV is sent as null or "" exactly
            // as supplied.
            if (cvv != null && !cvv.equalsIgnoreCase(""))
            {
                byte[] cvvBytes = cvv.getBytes(cset);

                cvvBytes = CipherUtil.encrypt(cvvBytes,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                cvv = Base64Codec.encode(cvvBytes);
            }

            // The SMS flag here is the literal "N" rather than Utils.getSMSNotificationFlag(), and
            // the client id is passed twice. MerchantPaymentRequest's constructor order fixes
            // which field each value fills.
            MerchantPaymentRequest request = new MerchantPaymentRequest(token, Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(), "N", Utils.getLanguage(), "",
                    encodedAccountName, amount, "Y", Utils.getClientID(),
                    "", "", "11", "aav", msisdn, orderNo, Utils.getMacroMerchantId(), cvv, kv);

            // The endpoint name matches the method name, which keeps the mapping easy to trace.
            String respJson = transport.post(baseUrl + "/remotePurchaseOther", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            // HTTP status classes get the same two codes here as in every other operation, so
            // callers can handle them alike.
            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            // Covers I/O failures other than timeouts and HTTP statuses, because the two more
            // specific clauses above catch those first.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Posts an AccountListRequest to initiateManageRecurringPayment. No argument is encoded or
     * encrypted here, so accountName goes out as given, whereas remotePurchaseOther
     * percent-encodes it.
     */
    public MfsResponse initiateRecurringPayment(String token, String msisdn, String amount, String accountName,
            String date, String registerType, String orderNo)
    {

        try
        {
            // AccountListRequest takes its fields in a different order from the other requests:
            // token and msisdn come first, and the client id comes later. Check its constructor
            // before editing this call.
            AccountListRequest request = new AccountListRequest(token, msisdn, amount, accountName,
                    Utils.getReferenceNo(), date,
                    registerType, Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(), "N", Utils.getLanguage(),
                    orderNo);

            // The SMS flag is the literal "N" here, as in the purchase methods, not the value from
            // Utils.
            String respJson = transport.post(baseUrl + "/initiateManageRecurringPayment", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Pays with card details entered directly. The PAN is always encrypted and the CVV only when
     * non-empty, and no msisdn is sent.
     */
    public MfsResponse directPurchase(String amount, String expiryDate, String pan, String cardHolderName, String cvv,
            String orderNo, String token)
    {

        try
        {
            // One charset object serves both the PAN and the CVV conversions below.
            Charset cset = Charset.forName("US-ASCII");
            // Because this runs inside the try, a null pan becomes an E_INTERNAL_ERROR response
            // rather than an exception as in registerCard.
            byte[] b = pan.getBytes(cset);
            b = CipherUtil.encrypt(b,
                    CipherUtil.createPublicKey(
                            "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                            "Aw=="));
            pan = Base64Codec.encode(b);

            // The same empty check as elsewhere leaves a missing CVV unencrypted, so the server
            // receives null or "" for it.
            if (cvv != null && !cvv.equalsIgnoreCase(""))
            {
                byte[] cvvBytes = cvv.getBytes(cset);

                cvvBytes = CipherUtil.encrypt(cvvBytes,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                cvv = Base64Codec.encode(cvvBytes);
            }
            // Read after encryption, so a failed encryption never reaches Utils for the parameter
            // map.
            HashMap<String, Object> kv = Utils.getAdditionalParameters();

            // PurchaseRequest puts the client id first and the token near the end. amount,
            // expiryDate and cardHolderName go out unchanged.
            PurchaseRequest request = new PurchaseRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(), "N", Utils.getLanguage(), "", amount,
                    expiryDate, pan,
                    cardHolderName, cvv, orderNo, token, Utils.getMacroMerchantId(), kv);

            // The reply is parsed by PurchaseRequest, so how the result and codes are read can
            // differ from the card requests.
            String respJson = transport.post(baseUrl + "/directPurchase", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                // 5xx replies are kept apart from 4xx so a caller can tell a rejected request from
                // a failing server.
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Pays and stores the card in one call. It encrypts the PAN in every case and the CVV when
     * present, and percent-encodes the account name. The macro-merchant id comes from the caller,
     * not from Utils as in the other purchase methods.
     */
    public MfsResponse purchaseAndRegister(String token, String amount, String macroMerchantId, String orderNo, String msisdn,
            String cvv,
            String pan, String exp, String accountName, String cardHolderName)
    {

        try
        {
            // The map is fetched before encryption. A failure later in the try still discards it,
            // because nothing has been sent yet.
            HashMap<String, Object> kv = Utils.getAdditionalParameters();
            Charset cset = Charset.forName("US-ASCII");
            // Unlike forgotPassword, there is no empty check on the PAN, so "" is still encrypted
            // and sent as ciphertext.
            byte[] b = pan.getBytes(cset);
            b = CipherUtil.encrypt(b,
                    CipherUtil.createPublicKey(
                            "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                            "Aw=="));
            pan = Base64Codec.encode(b);

            // Encoded after the PAN, so a null accountName fails only after encryption has already
            // run; either way the caller gets E_INTERNAL_ERROR.
            String encodedAccountName = URLEncoder.encode(accountName, "utf-8");
            if (cvv != null && !cvv.equalsIgnoreCase(""))
            {
                byte[] cvvBytes = cvv.getBytes(cset);

                cvvBytes = CipherUtil.encrypt(cvvBytes,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                cvv = Base64Codec.encode(cvvBytes);
            }

            // The amount, exp and cardHolderName are sent exactly as the caller supplied them. The
            // trailing "A" is the same action code that registerCard uses.
            CardPurchaseRequest request = new CardPurchaseRequest(token, Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(), "N", Utils.getLanguage(), "", amount,
                    macroMerchantId, orderNo, "Y",
                    Utils.getClientID(), "", "", "11", "aav", msisdn, cvv, pan, exp, encodedAccountName, cardHolderName, "A",
                    kv);

            // A single POST carries both the payment and the card details, so the server answers
            // for both in one reply.
            String respJson = transport.post(baseUrl + "/purchaseAndRegister", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            // An InterruptedIOException says only that the wait failed. The reply may or may not
            // have been produced, so the same order sent again could reach the server twice.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Encrypts the verification token before sending but sends the verification code as given.
     */
    public MfsResponse validateTransaction(String verificationCode, String token, String verificationToken)
    {

        try
        {
            // A null verificationToken throws NullPointerException here, and the caller gets
            // E_INTERNAL_ERROR.
            byte[] vct = verificationToken.getBytes(Charset.forName("US-ASCII"));
            vct = CipherUtil.encrypt(vct,
                    CipherUtil.createPublicKey(
                            "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                            "Aw=="));
            // The encrypted, Base64-encoded token replaces the parameter, so only ciphertext goes
            // into ValidateCodeRequest.
            verificationToken = Base64Codec.encode(vct);

            // The argument order puts the token after the code in the method signature but before
            // it in this constructor. Keep both in step when editing.
            ValidateCodeRequest request = new ValidateCodeRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(), Utils.getSMSNotificationFlag(),
                    Utils.getLanguage(), verificationToken, verificationCode, token);

            // The token argument, unlike verificationToken, goes out unencrypted.
            String respJson = transport.post(baseUrl + "/validateTransaction", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Sends the verification token unencrypted, while validateTransaction encrypts a parameter of
     * the same name before sending.
     */
    public MfsResponse resendOtp(String token, String verificationToken)
    {

        try
        {
            // ValidationRequest takes only the common metadata, the verification token and the
            // token.
            ValidationRequest request = new ValidationRequest(Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(),
                    Utils.getSMSNotificationFlag(), Utils.getLanguage(), verificationToken, token);

            // No input transformation happens before the POST, so the only runtime failures left
            // are a null transport or parsing errors.
            String respJson = transport.post(baseUrl + "/resendOtp", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Builds an OtpRequest and posts it to linkCardToClient with only the token and msisdn besides
     * the common metadata.
     */
    public MfsResponse linkCardToClient(String msisdn, String token)
    {

        try
        {
            OtpRequest request = new OtpRequest(Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(),
                    Utils.getSMSNotificationFlag(), Utils.getLanguage(), token, msisdn);

            // The endpoint name and the request class name differ, so find the request type from
            // this call, not from the endpoint name.
            String respJson = transport.post(baseUrl + "/linkCardToClient", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;

        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Percent-encodes the account before building AddCardRequest: "a&b" is sent as "a%26b", and a
     * null account gives E_INTERNAL_ERROR.
     */
    public MfsResponse addCardToMasterPass(String msisdn, String token, String account)
    {

        try
        {
            String encoded = URLEncoder.encode(account, "utf-8");
            AddCardRequest request = new AddCardRequest(Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(),
                    Utils.getSMSNotificationFlag(), Utils.getLanguage(), token, msisdn, encoded);

            // The encoded value, never the raw one, is placed into the body that goes to
            // addCardToMasterPass.
            String respJson = transport.post(baseUrl + "/addCardToMasterPass", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Sends only the common metadata, the token and the msisdn; the answer is carried entirely in
     * the parsed MfsResponse.
     */
    public MfsResponse checkMasterPassEndUser(String msisdn, String token)
    {

        try
        {
            CheckMasterPassRequest request = new CheckMasterPassRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(),
                    Utils.getLanguage(), token, msisdn);

            // The MfsResponse returned by CheckMasterPassRequest.parseResponse is the only result
            // available to the caller.
            String respJson = transport.post(baseUrl + "/checkMasterPassEndUser", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Posts a CardStatusRequest carrying the common metadata, token and msisdn to the
     * QrPaymentVerify path.
     */
    public MfsResponse verifyQrPayment(String msisdn, String token)
    {

        try
        {
            CardStatusRequest request = new CardStatusRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(),
                    Utils.getSMSNotificationFlag(), Utils.getLanguage(), token, msisdn);

            // The path segment starts with an uppercase letter, unlike the other endpoints, and is
            // used exactly as written.
            String respJson = transport.post(baseUrl + "/QrPaymentVerify", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {

            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {

            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {

            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {

            // As in every other operation, the trace goes to standard error and only the generic
            // code reaches the caller.
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Starts password recovery. The pan and the CVV are each encrypted only when they are
     * non-empty.
     */
    public MfsResponse forgotPassword(String msisdn, String token, String pan, String cvv)
    {

        try
        {

            Charset cset = Charset.forName("US-ASCII");
            // With pan "" nothing is encrypted and "" is sent, so the call can be made with only
            // the msisdn and token filled in.
            if (pan != null && !pan.equalsIgnoreCase(""))
            {
                byte[] encrypted = pan.getBytes(cset);

                // Uses the same embedded key pair as the other methods, so a key change must be
                // made here as well.
                encrypted = CipherUtil.encrypt(encrypted,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                pan = Base64Codec.encode(encrypted);
            }
            // The CVV is checked independently of the PAN, so either one can be present without
            // the other.
            if (cvv != null && !cvv.equalsIgnoreCase(""))
            {
                byte[] cvvBytes = cvv.getBytes(cset);

                cvvBytes = CipherUtil.encrypt(cvvBytes,
                        CipherUtil.createPublicKey(
                                "9hnFOje6sFnFg9qaxOKSD/ydV+AIhegveghj3qxDzgY3TkWhQX2skHxsrArx3fHXFSGS/teh2SVcl7wn5CDgdCuV7TxTximV9Cy27tt7H73T5PSkqpNWUNqB52PKcHRpADL2pq9ygCzFA5TCr6XJRQqZDm+WmjhXHIvJ44ESXSvuw0ivkZ1zdP8Q3D4LQ2dWbOkprW6jI6R1pnfrQcILQtROguilPdUjNNknOU/K3wk=",
                                "Aw=="));
                cvv = Base64Codec.encode(cvvBytes);
            }
            // The forgot password request carries the pan and CVV fields.
            ForgotPasswordRequest request = new ForgotPasswordRequest(Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(), Utils.getLanguage(), msisdn, pan, cvv,
                    token);

            // Both encrypted values, or the empty originals, reach the forgotPassword endpoint in
            // one body.
            String respJson = transport.post(baseUrl + "/forgotPassword", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Changes one user field: fieldType says which one, and oldValue and newValue go out with no
     * encoding or encryption. ChangeValueRequest takes fieldType as its last argument, although
     * this method takes it third.
     */
    public MfsResponse updateUser(String oldValue, String newValue, String fieldType, String msisdn, String token)
    {

        try
        {
            ChangeValueRequest request = new ChangeValueRequest(Utils.getClientID(), Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(), Utils.getLanguage(), oldValue, newValue,
                    token, msisdn, fieldType);

            // The old value travels with the new one, so the server has both when it handles the
            // change.
            String respJson = transport.post(baseUrl + "/updateUser", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Percent-encodes the verification token instead of encrypting it as validateTransaction does.
     * A Base64 token's '+', '/' and '=' become %2B, %2F and %3D.
     */
    public MfsResponse completeRegistration(String msisdn, String token, String verificationCode,
            String verificationToken)
    {

        try
        {
            // A null verificationToken throws NullPointerException here, and the caller gets
            // E_INTERNAL_ERROR.
            String encoded = URLEncoder.encode(verificationToken, "utf-8");
            // verificationCode goes out as given, and only the token is encoded.
            CompleteRegistrationRequest request = new CompleteRegistrationRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(),
                    Utils.getReferenceNo(), Utils.getSMSNotificationFlag(), Utils.getLanguage(), token, verificationCode,
                    msisdn, encoded);

            String respJson = transport.post(baseUrl + "/completeRegistration", gson.toJson(request));
            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }

    /**
     * Takes the token before the msisdn, the reverse of checkMasterPassEndUser and
     * linkCardToClient. Both are Strings, so swapped arguments compile silently.
     */
    public MfsResponse verifyPin(String token, String msisdn)
    {

        try
        {
            VerifyPinRequest request = new VerifyPinRequest(Utils.getClientID(),
                    Utils.getCurrentDateTimeAsUtc(), Utils.getReferenceNo(), Utils.getSMSNotificationFlag(),
                    Utils.getLanguage(), token, msisdn);
            // Posts a body that holds only the metadata, token and msisdn, with no PIN value.
            String respJson = transport.post(baseUrl + "/verifyPin", gson.toJson(request));

            MfsResponse parsedResp = request.parseResponse(respJson);

            return parsedResp;
        }
        catch (HttpResponseException e)
        {
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);

            // Same mapping as all the other operations: 4xx and 5xx get separate codes, and other
            // statuses leave the code unset.
            if ((e.getStatusCode() >= 400) && (e.getStatusCode() < 500))
            {
                responseDTO.setResponseCode("E_HTTP_CLIENT_ERRORS");
            }
            else if ((e.getStatusCode() >= 500) && (e.getStatusCode() < 600))
            {
                responseDTO.setResponseCode("E_HTTP_SERVER_ERRORS");
            }
            return responseDTO;
        }
        catch (InterruptedIOException ex)
        {

            // Reached for timeouts, since this clause comes before the IOException one.
            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_CONNECTION_TIMEOUT");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;

        }
        catch (IOException ex)
        {

            MfsResponse responseDTO = new MfsResponse();
            responseDTO.setResponseCode("E_INTERNET_CONNECTION");
            responseDTO.setResponseDescription("Connection error");
            responseDTO.setResult(false);
            return responseDTO;
        }
        catch (Exception e)
        {

            // The final catch returns a failed response as well, so apart from registerCard's
            // early encryption step no exception reaches the caller.
            e.printStackTrace();
            MfsResponse responseDTO = new MfsResponse();

            responseDTO.setResponseCode("E_INTERNAL_ERROR");
            responseDTO.setResponseDescription("Error");
            responseDTO.setResult(false);
            return responseDTO;
        }

    }
}
