/*
 * Lists campaigns; the list is null, not empty, when the reply has no Campaigns key.
 */
package com.torlezo.network.response;

import com.torlezo.network.model.Campaign;

import java.util.List;

public class CampaignListResponse extends BaseResponse {

    private List<Campaign> Campaigns;

    public List<Campaign> getCampaigns() {
        return Campaigns;
    }
}
