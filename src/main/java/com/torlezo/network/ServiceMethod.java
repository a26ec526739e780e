/*
 * Table of backend services, one constant per endpoint, each fixed at construction with seven
 * values that the getters read back. The request and reply classes tie each constant to its body
 * and reply types, and App casts replies using the same pairing. TOKEN alone sends a form body
 * (STRING), and it also runs without the progress dialog and handles its own errors. The two flags
 * are plain booleans for whatever sends the request to act on.
 */
package com.torlezo.network;

import com.android.volley.Request.Method;
import com.torlezo.constant.Constant;
import com.torlezo.network.request.AddInvoiceInfoRequest;
import com.torlezo.network.request.AddPassengerRequest;
import com.torlezo.network.request.BaseRequest;
import com.torlezo.network.request.CancelOrderRequest;
import com.torlezo.network.request.DeleteInvoiceInfoRequest;
import com.torlezo.network.request.DeletePassengerRequest;
import com.torlezo.network.request.ExternalLoginRequest;
import com.torlezo.network.request.ExternalRegisterRequest;
import com.torlezo.network.request.ExternalUserIsExistRequest;
import com.torlezo.network.request.ForgotPasswordRequest;
import com.torlezo.network.request.GetCustomerRequest;
import com.torlezo.network.request.GetFaqListResponse;
import com.torlezo.network.request.GetMasterPassTokenRequest;
import com.torlezo.network.request.GetOrderStatusRequest;
import com.torlezo.network.request.GetThreeDStatusRequest;
import com.torlezo.network.request.GetVehicleLocationRequest;
import com.torlezo.network.request.InsertDiscountCodeRequest;
import com.torlezo.network.request.InvoiceInfoListRequest;
import com.torlezo.network.request.LoginRequest;
import com.torlezo.network.request.MasterPassCommitPurchaseRequest;
import com.torlezo.network.request.PassengerListRequest;
import com.torlezo.network.request.PnTokenAddRequest;
import com.torlezo.network.request.ProcessOrderRequest;
import com.torlezo.network.request.RateReservationRequest;
import com.torlezo.network.request.RegisterRequest;
import com.torlezo.network.request.ReservationListRequest;
import com.torlezo.network.request.ReservationPlanRequest;
import com.torlezo.network.request.ReservationRouteRequest;
import com.torlezo.network.request.SmsVerificationRequest;
import com.torlezo.network.request.TokenRequest;
import com.torlezo.network.request.UpdateCustomerRequest;
import com.torlezo.network.request.UpdateInvitationCodeRequest;
import com.torlezo.network.request.UpdateInvoiceInfoRequest;
import com.torlezo.network.request.UpdatePassengerRequest;
import com.torlezo.network.request.UpdatePasswordRequest;
import com.torlezo.network.request.UserIsExistRequest;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.CampaignListResponse;
import com.torlezo.network.response.ExternalLoginResponse;
import com.torlezo.network.response.ExternalRegisterResponse;
import com.torlezo.network.response.ExternalUserIsExistResponse;
import com.torlezo.network.response.GetCustomerResponse;
import com.torlezo.network.response.GetMasterPassTokenResponse;
import com.torlezo.network.response.GetOrderStatusResponse;
import com.torlezo.network.response.GetThreeDStatusResponse;
import com.torlezo.network.response.GetVehicleLocationResponse;
import com.torlezo.network.response.InsertDiscountCodeResponse;
import com.torlezo.network.response.InvoiceInfoListResponse;
import com.torlezo.network.response.LoginResponse;
import com.torlezo.network.response.PassengerListResponse;
import com.torlezo.network.response.ProcessOrderResponse;
import com.torlezo.network.response.RegisterResponse;
import com.torlezo.network.response.ReservationListResponse;
import com.torlezo.network.response.ReservationPlanResponse;
import com.torlezo.network.response.ReservationRouteResponse;
import com.torlezo.network.response.SettingsResponse;
import com.torlezo.network.response.TokenResponse;
import com.torlezo.network.response.UserIsExistResponse;

/**
 * Every service of the backend: path, HTTP method, how fields are sent, reply class and request
 * class (null for methods sent without a request object). Locker methods show the progress
 * dialog; methods with specific error handling show no error dialog of their own.
 */
public enum ServiceMethod {

    //                       path                                   method          type                       response                           request                                locker specific
    TOKEN(                  "token",                                Method.POST,    RequestType.STRING,        TokenResponse.class,               TokenRequest.class,                    false, true),
    /**
     * Sends its request fields in the query string of a GET and shows the progress dialog; App
     * takes the profile from its reply, as it does for LOGIN.
     */
    GET_CUSTOMER(           "api/customer/get",                     Method.GET,     RequestType.QUERY_STRING,  GetCustomerResponse.class,         GetCustomerRequest.class,              true,  false),
    /**
     * No request class, so no request object is built; it runs without the dialog and handles its
     * own errors, and App's onErrorResponse changes nothing, so a failed load keeps the settings
     * App already holds.
     */
    SETTINGS(               "api/settings",                         Method.GET,     RequestType.GSON,          SettingsResponse.class,            null,                                  false, true),
    /**
     * Same shape as SETTINGS but uses the general error dialog.
     */
    GET_FAQ_LIST(           "api/faq",                              Method.GET,     RequestType.GSON,          GetFaqListResponse.class,          null,                                  false, false),
    /**
     * A JSON POST whose reply App reads the profile from; it shows the dialog and uses the general
     * error handling.
     */
    LOGIN(                  "api/customer/login",                   Method.POST,    RequestType.GSON,          LoginResponse.class,               LoginRequest.class,                    true,  false),
    USER_IS_EXIST(          "api/customer/is-exist",                Method.POST,    RequestType.GSON,          UserIsExistResponse.class,         UserIsExistRequest.class,              true,  false),
    /**
     * The external variants mirror USER_IS_EXIST, LOGIN and REGISTER, each with its own request
     * and reply classes.
     */
    EXTERNAL_USER_IS_EXIST( "api/customer/external-is-exist",       Method.POST,    RequestType.GSON,          ExternalUserIsExistResponse.class, ExternalUserIsExistRequest.class,      true,  false),
    EXTERNAL_LOGIN(         "api/customer/external-login",          Method.POST,    RequestType.GSON,          ExternalLoginResponse.class,       ExternalLoginRequest.class,            true,  false),
    EXTERNAL_REGISTER(      "api/customer/external-register",       Method.POST,    RequestType.GSON,          ExternalRegisterResponse.class,    ExternalRegisterRequest.class,         true,  false),
    REGISTER(               "api/customer/register",                Method.POST,    RequestType.GSON,          RegisterResponse.class,            RegisterRequest.class,                 true,  false),
    /**
     * Methods whose reply class is BaseResponse itself return only the common reply fields, so a
     * listener should not cast those replies further.
     */
    SMS_VERIFICATION(       "api/sms/send-verification",            Method.POST,    RequestType.GSON,          BaseResponse.class,                SmsVerificationRequest.class,          true,  false),
    FORGOT_PASSWORD(        "api/customer/forgot-password",         Method.POST,    RequestType.GSON,          BaseResponse.class,                ForgotPasswordRequest.class,           true,  false),
    UPDATE_PASSWORD(        "api/customer/update-password",         Method.POST,    RequestType.GSON,          BaseResponse.class,                UpdatePasswordRequest.class,           true,  false),
    UPDATE_INVITATION_CODE( "api/customer/update-invitation-code",  Method.POST,    RequestType.GSON,          BaseResponse.class,                UpdateInvitationCodeRequest.class,     true,  false),
    UPDATE_CUSTOMER(        "api/customer/update",                  Method.POST,    RequestType.GSON,          BaseResponse.class,                UpdateCustomerRequest.class,           true,  false),
    /**
     * App adds the campaign in this reply to its discount-code list unless that list already
     * contains it.
     */
    INSERT_DISCOUNT_CODE(   "api/campaign/discount-code",           Method.POST,    RequestType.GSON,          InsertDiscountCodeResponse.class,  InsertDiscountCodeRequest.class,       true,  false),
    /**
     * Route and plan are two locked POSTs, each with its own reply class.
     */
    RESERVATION_ROUTE(      "api/reservation/route",                Method.POST,    RequestType.GSON,          ReservationRouteResponse.class,    ReservationRouteRequest.class,         true,  false),
    RESERVATION_PLAN(       "api/reservation/plan",                 Method.POST,    RequestType.GSON,          ReservationPlanResponse.class,     ReservationPlanRequest.class,          true,  false),
    /**
     * Of the locked methods, only RESERVATION_LIST also handles its own errors.
     */
    RESERVATION_LIST(       "api/reservation/list",                 Method.GET,     RequestType.QUERY_STRING,  ReservationListResponse.class,     ReservationListRequest.class,          true,  true),
    /**
     * Push-token registration runs quietly, with neither the progress dialog nor an error dialog
     * of its own.
     */
    PN_TOKEN(               "api/customer/push-token",              Method.POST,    RequestType.GSON,          BaseResponse.class,                PnTokenAddRequest.class,               false, true),
    /**
     * A GET with GSON and no request class, like SETTINGS, but locked.
     */
    CAMPAIGN_LIST(          "api/campaign/list",                    Method.GET,     RequestType.GSON,          CampaignListResponse.class,        null,                                  true,  false),
    /**
     * The passenger list is read by query string; ADD, UPDATE and DELETE below send JSON POSTs
     * with BaseResponse replies, so a listener learns only success or failure.
     */
    PASSENGER_LIST(         "api/passenger/list",                   Method.GET,     RequestType.QUERY_STRING,  PassengerListResponse.class,       PassengerListRequest.class,            true,  false),
    ADD_PASSENGER(          "api/passenger/add",                    Method.POST,    RequestType.GSON,          BaseResponse.class,                AddPassengerRequest.class,             true,  false),
    UPDATE_PASSENGER(       "api/passenger/update",                 Method.POST,    RequestType.GSON,          BaseResponse.class,                UpdatePassengerRequest.class,          true,  false),
    DELETE_PASSENGER(       "api/passenger/delete",                 Method.POST,    RequestType.GSON,          BaseResponse.class,                DeletePassengerRequest.class,          true,  false),
    /**
     * Unlike the other list methods, not locked, so the invoice list loads without the progress
     * dialog.
     */
    INVOICE_INFO_LIST(      "api/invoice-address/list",             Method.GET,     RequestType.QUERY_STRING,  InvoiceInfoListResponse.class,     InvoiceInfoListRequest.class,          false, false),
    /**
     * Invoice addresses follow the passenger pattern of a list and three POSTs, with locked writes
     * and an unlocked list.
     */
    ADD_INVOICE_INFO(       "api/invoice-address/add",              Method.POST,    RequestType.GSON,          BaseResponse.class,                AddInvoiceInfoRequest.class,           true,  false),
    UPDATE_INVOICE_INFO(    "api/invoice-address/update",           Method.POST,    RequestType.GSON,          BaseResponse.class,                UpdateInvoiceInfoRequest.class,        true,  false),
    DELETE_INVOICE_INFO(    "api/invoice-address/delete",           Method.POST,    RequestType.GSON,          BaseResponse.class,                DeleteInvoiceInfoRequest.class,        true,  false),
    /**
     * The payment steps from PROCESS_ORDER to MASTERPASS_COMMIT_PURCHASE are not locked but use
     * the general error dialog.
     */
    PROCESS_ORDER(          "api/order/process",                    Method.POST,    RequestType.GSON,          ProcessOrderResponse.class,        ProcessOrderRequest.class,             false, false),
    /**
     * MASTERPASS_TOKEN has its own reply class; the commit that follows returns only BaseResponse.
     */
    MASTERPASS_TOKEN(       "api/masterpass/token",                 Method.POST,    RequestType.GSON,          GetMasterPassTokenResponse.class,  GetMasterPassTokenRequest.class,       false, false),
    MASTERPASS_COMMIT_PURCHASE("api/masterpass/commit-purchase",    Method.POST,    RequestType.GSON,          BaseResponse.class,                MasterPassCommitPurchaseRequest.class, false, false),
    /**
     * These three GETs are unlocked and handle their own errors, so calling them repeatedly raises
     * neither dialog.
     */
    GET_ORDER_STATUS(       "api/order/status",                     Method.GET,     RequestType.QUERY_STRING,  GetOrderStatusResponse.class,      GetOrderStatusRequest.class,           false, true),
    GET_THREE_D_STATUS(     "api/order/three-d-status",             Method.GET,     RequestType.QUERY_STRING,  GetThreeDStatusResponse.class,     GetThreeDStatusRequest.class,          false, true),
    GET_VEHICLE_LOCATION(   "api/reservation/vehicle-location",     Method.GET,     RequestType.QUERY_STRING,  GetVehicleLocationResponse.class,  GetVehicleLocationRequest.class,       false, true),
    /**
     * CANCEL_ORDER and RATE_RESERVATION go back to locked POSTs with the general error handling.
     */
    CANCEL_ORDER(           "api/order/cancel",                     Method.POST,    RequestType.GSON,          BaseResponse.class,                CancelOrderRequest.class,              true,  false),
    RATE_RESERVATION(       "api/reservation/rate",                 Method.POST,    RequestType.GSON,          BaseResponse.class,                RateReservationRequest.class,          true,  false);

    /**
     * A relative path with no leading slash, since getUrl appends it directly; with a base ending
     * in a slash, LOGIN gives that base followed by api/customer/login.
     */
    private final String mPath;
    private final int mType;
    private final RequestType mRequestType;
    private final Class<? extends BaseResponse> mResponseClass;
    /**
     * Null for SETTINGS, GET_FAQ_LIST and CAMPAIGN_LIST.
     */
    private final Class<? extends BaseRequest> mRequestClass;
    private final boolean mIsLocker;
    private final boolean mIsSpesificError;

    /**
     * Arguments follow the column order of the table above; since the last two are both boolean,
     * swapping them would compile and silently swap locking and error handling.
     */
    ServiceMethod(String path, int type, RequestType requestType, Class<? extends BaseResponse> responseClass,
                  Class<? extends BaseRequest> requestClass, boolean isLocker, boolean isSpesificError) {
        mPath = path;
        mType = type;
        mRequestType = requestType;
        mResponseClass = responseClass;
        mRequestClass = requestClass;
        mIsLocker = isLocker;
        mIsSpesificError = isSpesificError;
    }

    /**
     * Built on each call, so a torlezo.baseUrl property set at runtime changes every later URL;
     * the constant caches nothing.
     */
    public String getUrl() {
        return Constant.getBaseUrl() + mPath;
    }

    /**
     * Volley's Request.Method value.
     */
    public int getType() {
        return mType;
    }

    /**
     * GSON for most methods, QUERY_STRING for every GET that carries a request object, STRING only
     * for TOKEN.
     */
    public RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * The class the reply is parsed into; for the BaseResponse rows only the common reply fields
     * exist.
     */
    public Class<? extends BaseResponse> getResponseClass() {
        return mResponseClass;
    }

    /**
     * Null for the three services sent without a request object, so code that builds a request
     * from this value must handle null.
     */
    public Class<? extends BaseRequest> getRequestClass() {
        return mRequestClass;
    }

    public boolean isLocker() {
        return mIsLocker;
    }

    public boolean isSpesificError() {
        return mIsSpesificError;
    }
}
