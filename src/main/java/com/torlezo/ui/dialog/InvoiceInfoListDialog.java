/*
 * Shows a list of invoice infos and reports the one the user picks. newInstance stores the list
 * and the current selection in the arguments bundle, so they survive recreation. defineObjects
 * reads them back and builds the adapter, and setProperties attaches it. A row tap broadcasts the
 * chosen item under EVENT_INVOICE_INFO_SELECTED and then dismisses.
 */
package com.torlezo.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlezo.R;
import com.torlezo.network.model.InvoiceInfo;
import com.torlezo.ui.adapter.InvoiceInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvoiceInfoListDialog extends BaseDialog
    implements AdapterView.OnItemClickListener {

  /**
   * Listeners match this event name to receive the selected InvoiceInfo passed to sendEvent.
   */
  public static final String EVENT_INVOICE_INFO_SELECTED = "InvoiceInfoListDialog.EVENT_INVOICE_INFO_SELECTED";
  private static final String EXTRA_INVOICE_INFO_LIST = "extra.invoiceInfoList";
  private static final String EXTRA_SELECTED_INVOICE_INFO = "extra.selectedInvoiceInfo";

  private List<InvoiceInfo> mInvoiceInfos;
  private InvoiceInfo mSelectedInvoiceInfo;

  private ListView listView;

  private InvoiceInfoListAdapter mAdapter;

  public static InvoiceInfoListDialog newInstance(
      ArrayList<InvoiceInfo> invoiceInfoList, InvoiceInfo selectedInvoice) {
    InvoiceInfoListDialog dialog = new InvoiceInfoListDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(EXTRA_INVOICE_INFO_LIST, invoiceInfoList);
    arguments.putSerializable(EXTRA_SELECTED_INVOICE_INFO, selectedInvoice);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_invoice_info_list;
  }

  @Override
  public void initViews() {
    listView = (ListView) findViewById(R.id.listView);
  }

  @Override
  public void defineObjects() {
    //noinspection unchecked
    mInvoiceInfos = (List<InvoiceInfo>) getArguments().getSerializable(EXTRA_INVOICE_INFO_LIST);
    mSelectedInvoiceInfo =
        (InvoiceInfo) getArguments().getSerializable(EXTRA_SELECTED_INVOICE_INFO);

    // The adapter gets the same list that onItemClick indexes into; setProperties needs this
    // adapter, so defineObjects must run before it.
    mAdapter = new InvoiceInfoListAdapter(context, mInvoiceInfos, mSelectedInvoiceInfo);
  }

  @Override
  public void bindEvents() {
    listView.setOnItemClickListener(this);
  }

  @Override
  public void setProperties() {
    setCancelable(true);
    listView.setAdapter(mAdapter);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The position indexes mInvoiceInfos directly, e.g. tapping the third row sends
    // mInvoiceInfos.get(2), so the adapter must show the list in the same order.
    sendEvent(EVENT_INVOICE_INFO_SELECTED, mInvoiceInfos.get(i));
    dismiss();
  }
}
