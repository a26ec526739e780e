// Stands for com.rilixtech.CountryCodePicker of the CountryCodePicker library (not served by any
// registry): a view showing the selected country's calling code ("+90"); a tap opens a list of
// countries to pick from. Calling codes and number checks come from libphonenumber. The device's
// country is selected at first.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Only the "+code" text is shown, with no flag image as the library shows, and the XML attributes
 * reach only TextView, so the picker's own attributes have no effect here.
 */
public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private final PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
    private final List<Country> mCountries = new ArrayList<>();
    private Country mSelectedCountry;
    private OnCountryChangeListener mOnCountryChangeListener;
    private TextView mPhoneNumberTextView;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String region : mPhoneNumberUtil.getSupportedRegions()) {
            mCountries.add(new Country(region, String.valueOf(mPhoneNumberUtil.getCountryCodeForRegion(region)),
                    new Locale("", region).getDisplayCountry()));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(mCountries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });

        String deviceRegion = Locale.getDefault().getCountry();
        Country selected = mCountries.get(0);
        for (Country country : mCountries) {
            if (country.nameCode.equals(deviceRegion)) {
                selected = country;
            }
        }
        showCountry(selected);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        mOnCountryChangeListener = listener;
    }

    /** The field whose number isValid() checks against the selected country. */
    public void registerPhoneNumberTextView(TextView textView) {
        mPhoneNumberTextView = textView;
    }

    /** The selected country's calling code without '+', e.g. "90". */
    public String getSelectedCountryCode() {
        return mSelectedCountry.phoneCode;
    }

    /** Whether the registered field holds a valid number of the selected country. */
    public boolean isValid() {
        if (mPhoneNumberTextView == null) {
            return false;
        }
        try {
            Phonenumber.PhoneNumber number = mPhoneNumberUtil.parse(mPhoneNumberTextView.getText().toString(),
                    mSelectedCountry.nameCode);
            return mPhoneNumberUtil.isValidNumberForRegion(number, mSelectedCountry.nameCode);
        } catch (NumberParseException e) {
            return false;
        }
    }

    private void showCountryList() {
        String[] items = new String[mCountries.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mCountries.get(i).name + " (+" + mCountries.get(i).phoneCode + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCountry(mCountries.get(which));
                        if (mOnCountryChangeListener != null) {
                            mOnCountryChangeListener.onCountrySelected(mSelectedCountry);
                        }
                    }
                })
                .show();
    }

    private void showCountry(Country country) {
        mSelectedCountry = country;
        setText("+" + country.phoneCode);
    }
}
