/*
 * Shows a customer's reservations as an expandable list, with active reservations first and past
 * ones after. Each group is a summary card, and its single child holds the details and action
 * buttons. The constructor splits the input once by isPast(), and every lookup then maps a flat
 * group position onto the two lists. Positions below the active count index the active list, while
 * the rest index the past list after subtracting that count. The first group of each section shows
 * a section header, and child button clicks pass the reservation stored as the button's tag to the
 * listener given at construction.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.torlezo.R;
import com.torlezo.network.model.Reservation;
import com.torlezo.utility.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

public class ReservationsListAdapter extends BaseExpandableListAdapter
{
    /**
     * Group rows show the route summary; child rows show vehicle, driver, price and the action
     * buttons.
     */
    private final int GROUP_RESOURCE = R.layout.item_reservations_list_adapter_group;
    private final int CHILD_RESOURCE = R.layout.item_reservations_list_adapter_child;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Together these two lists define group order. They are new lists filled only in the
     * constructor, so later changes to the list passed in are not reflected.
     */
    private List<Reservation> mActiveReservations;
    private List<Reservation> mPastReservations;
    /**
     * Invoked directly from every click handler set up in getChildView.
     */
    private OnActionButtonClickListener mOnActionButtonClickListener;

    /**
     * Resolved once from resources, green for active and light gray for past, and shared by group
     * and child indicators.
     */
    private int mOpenReservationIndicatorColor;
    private int mClosedReservationIndicatorColor;

    public ReservationsListAdapter(Context context, List<Reservation> reservations, OnActionButtonClickListener listener)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        //Split list into two different lists: mActiveReservations and mPastReservations
        mActiveReservations = new ArrayList<>();
        mPastReservations = new ArrayList<>();
        // Input order is kept within each section: for example, [A past, B active, C past] gives
        // active [B] and past [A, C], so groups show B, A, C.
        for(Reservation reservation : reservations)
        {
            if(reservation.isPast())
                mPastReservations.add(reservation);
            else
                mActiveReservations.add(reservation);
        }

        mOnActionButtonClickListener = listener;
        mOpenReservationIndicatorColor = ContextCompat.getColor(mContext, R.color.green);
        mClosedReservationIndicatorColor = ContextCompat.getColor(mContext, R.color.light_gray);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup)
    {
        // A fresh row per call, which is why the header and optional lines are given an explicit
        // visibility in every branch below.
        view = mInflater.inflate(GROUP_RESOURCE, null);
        CardView cardView = view.findViewById(R.id.cardView);
        TextView tvSectionHeader = view.findViewById(R.id.tvSectionHeader);
        TextView tvSource = view.findViewById(R.id.tvSource);
        TextView tvSourcePlace = view.findViewById(R.id.tvSourcePlace);
        TextView tvDestination = view.findViewById(R.id.tvDestination);
        TextView tvDestinationPlace = view.findViewById(R.id.tvDestinationPlace);
        TextView tvTime = view.findViewById(R.id.tvDate);
        ImageView ivIndicator = view.findViewById(R.id.ivIndicator);
        View vOpenIndicator1 = view.findViewById(R.id.vOpenIndicator1);
        View vOpenIndicator2 = view.findViewById(R.id.vOpenIndicator2);

        // Expanded groups lose their bottom margin so the card joins its child, while collapsed
        // groups keep a small gap to the next card.
        if(isExpanded)
        {
            ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).bottomMargin = 0;
            ivIndicator.setImageResource(R.drawable.ic_collapse_dark);
        }
        else
        {
            ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).bottomMargin =
                    mContext.getResources().getDimensionPixelSize(R.dimen.very_small_padding);
            ivIndicator.setImageResource(R.drawable.ic_expand_dark);
        }

        Reservation reservation;
        // For example, with 3 active and 2 past reservations, positions 0 to 2 are active and
        // positions 3 and 4 map to past indexes 0 and 1.
        if(mActiveReservations.size() > groupPosition) //That's active reservation group
        {
            reservation = mActiveReservations.get(groupPosition);
            // Only the first active group shows the header, with no top margin because it heads
            // the list.
            if(groupPosition == 0) //First group of active reservations,
            {
                tvSectionHeader.setVisibility(View.VISIBLE);
                tvSectionHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green));
                tvSectionHeader.setText(R.string.reservations_activity_active_reservations_label);
                ((ViewGroup.MarginLayoutParams)tvSectionHeader.getLayoutParams()).topMargin = 0;
            }
            else //It's not the first group
            {
                // Hidden for every later active group, so the header appears once per section.
                tvSectionHeader.setVisibility(View.GONE);
            }
        }
        else //That's past reservation group
        {
            // With 3 active reservations, group 3 gives past index 0 and gets the past header.
            int position = groupPosition - mActiveReservations.size();
            reservation = mPastReservations.get(position);
            if(position == 0) //It's the first group of past reservations
            {
                // The past header gets a top margin, which spaces it from the card above. This
                // also applies when there are no active reservations and it sits at the very top.
                tvSectionHeader.setVisibility(View.VISIBLE);
                tvSectionHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
                tvSectionHeader.setText(R.string.reservations_activity_past_reservations_label);
                ((ViewGroup.MarginLayoutParams)tvSectionHeader.getLayoutParams()).topMargin =
                        mContext.getResources().getDimensionPixelSize(R.dimen.very_small_padding);
            }
            else //It's not the first group
            {
                tvSectionHeader.setVisibility(View.GONE);
            }
        }

        //Set tvSource values
        tvSource.setText(reservation.getSourceShortAddress());

        //Set tvSourcePlace values
        if(TextUtils.isEmpty(reservation.getSourcePlace()))
            tvSourcePlace.setVisibility(View.GONE);
        else
        {
            // The source place line is shown only when non-empty; the short address above is
            // always set.
            tvSourcePlace.setVisibility(View.VISIBLE);
            tvSourcePlace.setText(reservation.getSourcePlace());
        }

        //tvDestination value
        tvDestination.setText(reservation.getDestShortAddress());

        //Set tvDestinationPlace values
        if(TextUtils.isEmpty(reservation.getDestPlace()))
            tvDestinationPlace.setVisibility(View.GONE);
        else
        {
            // The destination place follows the same rule as the source place.
            tvDestinationPlace.setVisibility(View.VISIBLE);
            tvDestinationPlace.setText(reservation.getDestPlace());
        }

        //Set tvTime value
        tvTime.setText(reservation.getDepartureTime());

        //If that reservation is active, change the color of the open indicators to the mOpenReservationIndicatorColor
        if(reservation.isPast())
        {
            // The colour comes from the reservation's own isPast(), which agrees with its section
            // because the constructor split on the same test.
            vOpenIndicator1.setBackgroundColor(mClosedReservationIndicatorColor);
            vOpenIndicator2.setBackgroundColor(mClosedReservationIndicatorColor);
        }
        else
        {
            vOpenIndicator1.setBackgroundColor(mOpenReservationIndicatorColor);
            vOpenIndicator2.setBackgroundColor(mOpenReservationIndicatorColor);
        }


        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup)
    {
        // Each child is inflated fresh and rebuilt entirely from the reservation of its group.
        view = mInflater.inflate(CHILD_RESOURCE, null);

        LinearLayout llCallDriverButton =    view.findViewById(R.id.llCallDriverButton);
        LinearLayout llCallCenterButton =    view.findViewById(R.id.llCallCenterButton);
        LinearLayout llRepeatButton =        view.findViewById(R.id.llRepeatButton);
        LinearLayout llCancelButton =        view.findViewById(R.id.llCancelButton);
        LinearLayout llRateButton =          view.findViewById(R.id.llRateButton);
        View vOpenIndicator1 =               view.findViewById(R.id.vOpenIndicator1);
        View vOpenIndicator2 =               view.findViewById(R.id.vOpenIndicator2);
        TextView tvVehicleModel =            view.findViewById(R.id.tvVehicleModel);
        TextView tvPlate =                   view.findViewById(R.id.tvPlate);
        TextView tvDriverName =              view.findViewById(R.id.tvDriverName);
        TextView tvDriverPhone =             view.findViewById(R.id.tvDriverPhone);
        TextView tvTotalPrice =              view.findViewById(R.id.tvTotalPrice);

        Reservation reservation;
        // This is the same flat-position mapping as the group view; the child position is ignored
        // because each group has only one child.
        if(mActiveReservations.size() > groupPosition)
            reservation = mActiveReservations.get(groupPosition);
        else
            reservation = mPastReservations.get(groupPosition - mActiveReservations.size());

        //Set TV values
        //Set tvVehicleModel value
        tvVehicleModel.setText(reservation.getVehicleModel());

        //Set tvDriverName and tvDriverPhone values; without a driver,
        //show the no driver label and hide the phone.
        if(TextUtils.isEmpty(reservation.getDriverName()))
        {
            // Without a driver name, a label replaces the name and the phone line is hidden. With
            // a name, the phone text is set even when empty.
            tvDriverName.setText(R.string.reservations_activity_no_driver_label);
            tvDriverPhone.setVisibility(View.GONE);
        }
        else
        {
            tvDriverName.setText(reservation.getDriverName());
            tvDriverPhone.setText(reservation.getDriverPhone());
        }

        // The plate line is hidden when empty; otherwise its text is set and its layout visibility
        // is kept.
        if(TextUtils.isEmpty(reservation.getVehiclePlate()))
            tvPlate.setVisibility(View.GONE);
        else
            tvPlate.setText(reservation.getVehiclePlate());

        //Set tvTotalPrice value
        tvTotalPrice.setText(DoubleUtils.roundToString(reservation.getPrice()) + " ₺");

        //Active/Inactive part

        //Check whether the reservation is past or active
        if(reservation.isPast())
        {
            //Hide cancel buton
            llCancelButton.setVisibility(View.GONE);
            //Change the color of the open indicators to the mClosedReservationIndicatorColor
            vOpenIndicator1.setBackgroundColor(mClosedReservationIndicatorColor);
            // Past reservations therefore offer rating and hide cancelling, while active ones show
            // the reverse.
            vOpenIndicator2.setBackgroundColor(mClosedReservationIndicatorColor);
            //Show rate button
            llRateButton.setVisibility(View.VISIBLE);
        }
        else
        {
            //Show cancel button
            llCancelButton.setVisibility(View.VISIBLE);
            //Change the color of the open indicators to the mOpenReservationIndicatorColor
            vOpenIndicator1.setBackgroundColor(mOpenReservationIndicatorColor);
            vOpenIndicator2.setBackgroundColor(mOpenReservationIndicatorColor);
            //Hide rate button
            llRateButton.setVisibility(View.GONE);
        }

        // The call-driver button depends only on the driver's phone, not on whether the
        // reservation is past.
        if(TextUtils.isEmpty(reservation.getDriverPhone()))
            llCallDriverButton.setVisibility(View.GONE);
        else
            llCallDriverButton.setVisibility(View.VISIBLE);

        //Attach reservation object to the buttons for a future use
        llCallDriverButton.setTag(reservation);
        // The call-center button is tagged too, though its handler does not read the tag.
        llCallCenterButton.setTag(reservation);
        llRepeatButton.setTag(reservation);
        llCancelButton.setTag(reservation);
        llRateButton.setTag(reservation);

        //Attach click listeners to the buttons
        llCallDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reservation is read back from the clicked view's tag; the cast holds because
                // every tag set above is a Reservation.
                Reservation reservation = (Reservation)view.getTag();
                mOnActionButtonClickListener.onCallDriverButtonClick(reservation);
            }
        });
        llCallCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No reservation is passed, since this action is the same for every row.
                mOnActionButtonClickListener.onCallCenterButtonClick();
            }
        });
        llRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reservation reservation = (Reservation)view.getTag();
                mOnActionButtonClickListener.onRepeatButtonClick(reservation);
            }
        });
        // This handler can only fire on active rows, because the cancel button is hidden for past
        // ones.
        llCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reservation reservation = (Reservation)view.getTag();
                mOnActionButtonClickListener.onCancelButtonClick(reservation);
            }
        });
        // This handler can only fire on past rows, because the rate button is hidden for active
        // ones.
        llRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reservation reservation = (Reservation)view.getTag();
                mOnActionButtonClickListener.onRateButtonClick(reservation);
            }
        });

        return view;
    }

    @Override
    public Object getGroup(int i) {
        // Same flat-position mapping: for example, with 2 active reservations, i = 2 returns the
        // first past reservation.
        return i < mActiveReservations.size() ? mActiveReservations.get(i) : mPastReservations.get(i - mActiveReservations.size());
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // The sum of both sections; an empty input gives zero groups, and no header is shown.
        return mActiveReservations.size() + mPastReservations.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each reservation has exactly one child, its detail and action row.
        return 1;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Implemented by the screen that owns the list. Every method except the call-center one
     * receives the reservation whose button was tapped.
     */
    public interface OnActionButtonClickListener
    {
        void onCallDriverButtonClick(Reservation reservation);
        void onCallCenterButtonClick();
        void onRepeatButtonClick(Reservation reservation);
        void onCancelButtonClick(Reservation reservation);
        void onRateButtonClick(Reservation reservation);
    }
}
