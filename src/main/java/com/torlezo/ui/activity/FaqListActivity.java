/*
 * Fetches the FAQ list once, when the layout is created, and shows it in an expandable list
 * through FaqListAdapter. Any options item, including the toolbar's up arrow, closes the screen.
 */
package com.torlezo.ui.activity;

import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.torlezo.R;
import com.torlezo.network.ServiceMethod;
import com.torlezo.network.model.Faq;
import com.torlezo.network.request.GetFaqListResponse;
import com.torlezo.network.response.BaseResponse;
import com.torlezo.ui.adapter.FaqListAdapter;

import java.util.List;

public class FaqListActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.listView)
    ExpandableListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq_list;
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onLayoutCreate() {
        sendRequest(ServiceMethod.GET_FAQ_LIST);
    }

    /**
     * Finishes for every item id, not only android.R.id.home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onSuccessResponse(ServiceMethod serviceMethod, BaseResponse response) {
        if (ServiceMethod.GET_FAQ_LIST == serviceMethod) {
            List<Faq> faqList = ((GetFaqListResponse) response).getFaqList();

            // A new adapter is built for each response, so a repeated request replaces the list
            // instead of merging into it.
            FaqListAdapter adapter = new FaqListAdapter(context, faqList);
            listView.setAdapter(adapter);
        }
    }
}
