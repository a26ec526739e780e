/*
 * Builds in code a vertical block of four text lines that describes one extra passenger on the
 * summary screen. The constructor creates the lines in display order, and the two setters fill
 * them: setIndex the title, setOtherPassenger the name, ID number and gender.
 */
package com.torlezo.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlezo.R;
import com.torlezo.network.model.OtherPassenger;
import com.torlezo.utility.UI;

/**
 * Read-only block for one extra passenger on the summary: a numbered title, then the name, the
 * ID number and the gender.
 */
public class PassengerInfoLayout extends LinearLayout {

    private TextView tvTitle;
    private TextView tvName;
    private TextView tvIdNumber;
    private TextView tvGender;

    public PassengerInfoLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 8 dp of padding above and below, turned into pixels for this device, separates stacked
        // passenger blocks.
        int padding = UI.dpToPx(8, context);
        setPadding(0, padding, 0, padding);

        // Lines appear in the order they are added, so this order sets the top-to-bottom layout.
        tvTitle = addLine();
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvName = addLine();
        tvIdNumber = addLine();
        tvGender = addLine();
    }

    private TextView addLine() {
        TextView textView = new TextView(getContext());
        // Each line takes the full width and only the height its text needs.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    public void setIndex(int index) {
        // The index is inserted into the title string, so passing 2 numbers the block as the
        // second passenger.
        tvTitle.setText(getContext().getString(R.string.passenger_informations_activity_passenger_info_layout_title, index));
    }

    /**
     * Gender 1 is man and 2 woman; any other value leaves the gender line empty.
     */
    public void setOtherPassenger(OtherPassenger otherPassenger) {
        tvName.setText(otherPassenger.getName());
        tvIdNumber.setText(otherPassenger.getPassengerIdNumber());
        // Only 1 and 2 map to text; any other value leaves the gender line as it was.
        if (otherPassenger.getPassengerGender() == 1) {
            tvGender.setText(R.string.reservation_summary_activity_gender_type_man);
        } else if (otherPassenger.getPassengerGender() == 2) {
            tvGender.setText(R.string.reservation_summary_activity_gender_type_woman);
        }
    }
}
