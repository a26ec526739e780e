/*
 * Application object that is its own ServiceListener and EventListener and keeps shared state in
 * memory from successful replies. LOGIN and GET_CUSTOMER replace the profile, SETTINGS replaces
 * four settings together, and INSERT_DISCOUNT_CODE may add a campaign. Errors, finished requests
 * and events change nothing. None of this is stored on disk, so every value returns to its default
 * when the process restarts.
 */
package com.torlezo;

import android.app.Application;

import com.torlezo.listener.EventListener;
import com.torlezo.listener.ServiceListener;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.Profile;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.network.response.GetCustomerResponse;
import com.torlezo.network.response.InsertDiscountCodeResponse;
import com.torlezo.network.response.LoginResponse;
import com.torlezo.network.response.SettingsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. It hears every response and event before any screen does and keeps what the
 * screens share: the profile of the logged-in customer, the settings and the campaigns given by
 * discount codes.
 */
public class App extends Application implements ServiceListener, EventListener {

    /**
     * Used until a SETTINGS reply arrives.
     */
    private static final int DEFAULT_RESERVATION_HOUR_LIMIT = 1;

    /**
     * Null until a LOGIN or GET_CUSTOMER reply, or a setProfile call, supplies one.
     */
    private Profile mProfile;
    private int mReservationHourLimit = DEFAULT_RESERVATION_HOUR_LIMIT;
    /**
     * Empty strings rather than null until settings arrive; after that they hold whatever the
     * reply held.
     */
    private String mInviteUrl = "";
    private String mInviteDiscountAmount = "";
    private boolean mIsMasterPassCvcRequired;
    /**
     * Only grows; nothing here removes a campaign. getDiscountCodeCampaigns returns this list
     * itself, so changes a caller makes show up here.
     */
    private List<Campaign> mDiscountCodeCampaigns = new ArrayList<>();

    public Profile getProfile() {
        return mProfile;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    public int getReservationHourLimit() {
        return mReservationHourLimit;
    }

    public String getInviteUrl() {
        return mInviteUrl;
    }

    public String getInviteDiscountAmount() {
        return mInviteDiscountAmount;
    }

    public boolean isMasterPassCvcRequired() {
        return mIsMasterPassCvcRequired;
    }

    public List<Campaign> getDiscountCodeCampaigns() {
        return mDiscountCodeCampaigns;
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        // Each reply is cast to the class ServiceMethod pairs with that constant, for example
        // LOGIN with LoginResponse; a mismatched pair would throw ClassCastException.
        if (serviceMethod == ServiceMethod.LOGIN) {
            setProfile(((LoginResponse) response).getProfile());
        } else if (serviceMethod == ServiceMethod.GET_CUSTOMER) {
            setProfile(((GetCustomerResponse) response).getProfile());
        } else if (serviceMethod == ServiceMethod.SETTINGS) {
            SettingsResponse settings = (SettingsResponse) response;
            mReservationHourLimit = settings.getReservationHourLimit();
            mInviteUrl = settings.getInviteUrl();
            mInviteDiscountAmount = settings.getInviteDiscountAmount();
            mIsMasterPassCvcRequired = settings.isMasterPassCvcRequired();
        } else if (serviceMethod == ServiceMethod.INSERT_DISCOUNT_CODE) {
            Campaign campaign = ((InsertDiscountCodeResponse) response).getCampaign();
            // The same code entered twice gives the same campaign; it is listed once.
            if (campaign != null && !mDiscountCodeCampaigns.contains(campaign)) {
                mDiscountCodeCampaigns.add(campaign);
            }
        }
    }

    /**
     * A failed request leaves the profile, settings and campaigns as they were.
     */
    @Override
    public void onErrorResponse(ServiceMethod serviceMethod, String errorMessage) {
    }

    @Override
    public void onRequestFinish(ServiceMethod serviceMethod) {
    }

    @Override
    public void onEventReceive(String eventName, Object... params) {
    }
}
