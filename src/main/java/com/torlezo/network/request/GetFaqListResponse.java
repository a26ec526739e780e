/*
 * A reply holding the FAQ list; the list is null when the reply lacks FaqList.
 */
package com.torlezo.network.request;

import com.torlezo.network.model.Faq;
import com.torlezo.network.response.BaseResponse;

import java.util.List;

public class GetFaqListResponse extends BaseResponse {

    private List<Faq> FaqList;

    public List<Faq> getFaqList() {
        return FaqList;
    }
}
