/*
 * Lists passengers with the current one marked and hands the tapped passenger to a Callback.
 * newInstance packs the list and the selection into arguments, defineObjects unpacks them and
 * builds the adapter, and setProperties attaches it. onItemClick then picks the passenger at the
 * tapped position. The result goes only to the Callback set by setCallback, not out as a broadcast
 * event.
 */
package com.torlezo.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlezo.R;
import com.torlezo.network.model.Passenger;
import com.torlezo.ui.adapter.PassengerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PassengerListDialog extends BaseDialog
    implements AdapterView.OnItemClickListener {

  private static final String EXTRA_PASSENGERS = "extra.passengers";
  private static final String EXTRA_SELECTED_PASSENGER = "extra.selectedPassenger";

  private List<Passenger> mPassengers;
  private Passenger mSelectedPassenger;

  private ListView listView;

  private PassengerListAdapter mAdapter;
  /**
   * Set through setCallback, and it must be non-null before a row is tapped, since onItemClick
   * calls it directly.
   */
  private Callback mCallback;

  public interface Callback {
    void onPassengerSelect(Passenger passenger);
  }

  public static PassengerListDialog newInstance(
      ArrayList<Passenger> passengers, Passenger selectedPassenger) {

    PassengerListDialog dialog = new PassengerListDialog();
    Bundle arguments = new Bundle();
    arguments.putSerializable(EXTRA_PASSENGERS, passengers);
    arguments.putSerializable(EXTRA_SELECTED_PASSENGER, selectedPassenger);
    dialog.setArguments(arguments);
    return dialog;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_passenger_list;
  }

  @Override
  public void initViews() {
    listView = (ListView) findViewById(R.id.listView);
  }

  @Override
  public void defineObjects() {
    //noinspection unchecked
    mPassengers = (List<Passenger>) getArguments().getSerializable(EXTRA_PASSENGERS);
    mSelectedPassenger = (Passenger) getArguments().getSerializable(EXTRA_SELECTED_PASSENGER);

    mAdapter = new PassengerListAdapter(context, mPassengers, mSelectedPassenger);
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
    // The row position is the list index, e.g. the first row yields mPassengers.get(0).
    Passenger passenger = mPassengers.get(i);
    mCallback.onPassengerSelect(passenger);
    dismiss();
  }

  /**
   * Returns this so the call can be chained, e.g. newInstance(list, current).setCallback(cb).
   */
  public PassengerListDialog setCallback(Callback callback) {
    mCallback = callback;
    return this;
  }
}
