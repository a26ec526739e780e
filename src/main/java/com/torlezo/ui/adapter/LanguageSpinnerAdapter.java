/*
 * Backs a two-entry language spinner, with Turkish at position 0 and English at position 1, each
 * shown with a flag beside its name. The closed spinner and its drop-down build identical rows
 * from the same layout. No items are stored in the ArrayAdapter, because the count is fixed at two
 * and the position alone picks the entry.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlezo.R;

public class LanguageSpinnerAdapter extends ArrayAdapter
{
    private LayoutInflater mLayoutInflater;

    public LanguageSpinnerAdapter(Context context)
    {
        // The layout id goes to the superclass, but both row methods inflate the layout
        // themselves, so the superclass never builds a row.
        super(context, R.layout.item_language_spinner);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = mLayoutInflater.inflate(R.layout.item_language_spinner, null);
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivFlag = view.findViewById(R.id.ivFlag);
        // Any position other than 0 falls to English; with the count fixed at two, position 1 is
        // the only other one.
        if(position == 0)
        {
            tvName.setText(R.string.turkish);
            ivFlag.setImageResource(R.drawable.flag_turkey);
        }
        else
        {
            tvName.setText(R.string.english);
            ivFlag.setImageResource(R.drawable.flag_united_kingdom);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Same construction as the closed view, so the drop-down entries look exactly like the
        // selected one.
        View view = mLayoutInflater.inflate(R.layout.item_language_spinner, null);
        TextView tvName = view.findViewById(R.id.tvName);
        ImageView ivFlag = view.findViewById(R.id.ivFlag);

        if(position == 0)
        {
            tvName.setText(R.string.turkish);
            ivFlag.setImageResource(R.drawable.flag_turkey);
        }
        else
        {
            tvName.setText(R.string.english);
            ivFlag.setImageResource(R.drawable.flag_united_kingdom);
        }
        return view;
    }

    @Override
    public int getCount()
    {
        // Fixed at two; adding a language means changing this count and both position checks
        // above.
        return 2;
    }
}
