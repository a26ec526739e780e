/*
 * Lists invoice addresses as rows holding a radio button, a name and an address. It checks the row
 * whose customer invoice address id equals that of the selection given to the constructor. The
 * selection is fixed at construction, and nothing here changes it afterwards.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlezo.R;
import com.torlezo.network.model.InvoiceInfo;

import java.util.List;

public class InvoiceInfoListAdapter extends BaseAdapter
{
    private final int RESOURCE = R.layout.item_invoice_info_list_adapter;
    private LayoutInflater mInflater;
    private List<InvoiceInfo> mInvoiceInfos;
    /**
     * May be null, in which case setChecked is never called and every radio keeps its layout
     * default.
     */
    private InvoiceInfo mSelectedInvoiceInfo;

    public InvoiceInfoListAdapter(Context context, List<InvoiceInfo> invoiceInfos, InvoiceInfo selectedInvoiceInfo)
    {
        mInflater = LayoutInflater.from(context);
        mInvoiceInfos = invoiceInfos;
        mSelectedInvoiceInfo = selectedInvoiceInfo;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row, so the checked state never leaks from a previously
        // displayed position.
        view = mInflater.inflate(RESOURCE, null);
        RadioButton radio = view.findViewById(R.id.radioButton);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvAddress = view.findViewById(R.id.tvAddress);

        // The row count comes from this same list, so the position is always within its bounds.
        InvoiceInfo invoiceInfo = mInvoiceInfos.get(i);
        tvName.setText(invoiceInfo.getName());
        tvAddress.setText(invoiceInfo.getAddress());

        //Highlight if mSelectedInvoiceInfo is matching with the current one.
        if(mSelectedInvoiceInfo != null)
            radio.setChecked(invoiceInfo.getCustomerInvoiceAddressId() == mSelectedInvoiceInfo.getCustomerInvoiceAddressId());

        return view;
    }

    @Override
    public int getCount() {
        // Row count follows the passed list directly; an empty list shows no rows.
        return mInvoiceInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

}
