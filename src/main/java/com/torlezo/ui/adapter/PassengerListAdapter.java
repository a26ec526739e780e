/*
 * Lists saved passengers as rows holding a radio button, a name, and an optional phone and email.
 * It checks the row whose customer passenger id equals that of the selection passed at
 * construction. Phone and email lines are hidden when empty and shown with their text otherwise.
 * Each row is inflated anew and filled from the list at the given position.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlezo.R;
import com.torlezo.network.model.Passenger;

import java.util.List;

public class PassengerListAdapter extends BaseAdapter{
    private final int RESOURCE = R.layout.item_passenger_list_adapter;
    private LayoutInflater mInflater;
    private List<Passenger> mPassengers;
    /**
     * May be null, in which case this adapter sets no radio and each keeps its layout default.
     */
    private Passenger mSelectedPassenger;

    public PassengerListAdapter(Context context, List<Passenger> passengers, Passenger selectedPassenger) {
        mInflater = LayoutInflater.from(context);
        mPassengers = passengers;
        mSelectedPassenger = selectedPassenger;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row on each call means the visibility and checked state of one passenger never
        // carry over to another.
        view = mInflater.inflate(RESOURCE, null);
        RadioButton radio = view.findViewById(R.id.radioButton);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvPhone = view.findViewById(R.id.tvPhone);
        TextView tvEmail = view.findViewById(R.id.tvEmail);

        Passenger passenger = mPassengers.get(position);
        String name = passenger.getName();
        String phone = passenger.getPhone();
        String email = passenger.getEmailAddress();

        tvName.setText(name);

        // TextUtils.isEmpty treats null and "" alike, so a passenger without a phone takes no
        // space instead of showing a blank line.
        if(TextUtils.isEmpty(phone))
            tvPhone.setVisibility(View.GONE);
        else{
            // Visibility is set in both branches, so each row's state depends only on its own
            // passenger.
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phone);
        }

        // The email line follows the same rule as the phone: for example, a passenger with a phone
        // but no email shows name and phone only.
        if(TextUtils.isEmpty(email))
            tvEmail.setVisibility(View.GONE);
        else{
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(email);
        }

        //Highlight if mSelectedPassenger is matching with the current one.
        if(mSelectedPassenger != null)
            radio.setChecked(passenger.getCustomerPassengerId() ==
                             mSelectedPassenger.getCustomerPassengerId());

        return view;
    }

    @Override
    public int getCount() {
        // Row count follows the passed list directly; an empty list shows no rows.
        return mPassengers.size();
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
