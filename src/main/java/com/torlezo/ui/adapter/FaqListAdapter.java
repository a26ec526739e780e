/*
 * Shows FAQ entries as an expandable list in which each entry is one group holding its question
 * and exactly one child holding its answer. Group and child views both read the same list by group
 * position. The group view swaps its indicator icon on expand and collapse. While expanded it
 * drops the card's bottom margin, so the question card sits flush on its answer, and it restores
 * the margin when collapsed.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torlezo.R;
import com.torlezo.network.model.Faq;
import com.torlezo.utility.UI;

import java.util.List;

public class FaqListAdapter extends BaseExpandableListAdapter
{
    /**
     * Held as passed rather than copied; the group count follows its size, and group positions
     * index into it directly.
     */
    private List<Faq> mFaqList;
    private LayoutInflater mLayoutInflater;
    private int mMargin; //8dp as a pixel unit

    public FaqListAdapter(Context context, List<Faq> faqList)
    {
        mFaqList = faqList;
        mLayoutInflater = LayoutInflater.from(context);
        // Computed once here, so every group view reuses the same pixel value instead of
        // converting it on each call.
        mMargin = UI.dpToPx(8, context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup)
    {
        // A fresh row is inflated on every call, so no icon or margin state carries over from an
        // earlier row.
        view = mLayoutInflater.inflate(R.layout.item_faq_list_group, null);
        TextView textView = view.findViewById(R.id.textView);
        ImageView ivIndicator = view.findViewById(R.id.ivIndicator);
        CardView cardView = view.findViewById(R.id.cardView);

        textView.setText(mFaqList.get(groupPosition).getQuestion());
        if(isExpanded)
        {
            // Expanded state zeroes the bottom margin, which joins this card to the answer card
            // shown beneath it.
            ivIndicator.setImageResource(R.drawable.ic_expandable_list_collapse);
            ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).bottomMargin = 0;
        }
        else
        {
            ivIndicator.setImageResource(R.drawable.ic_expandable_list_expand);
            ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).bottomMargin = mMargin;
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // The child position is not used, because each group has only one child and it always
        // shows that entry's answer.
        view = mLayoutInflater.inflate(R.layout.item_faq_list_child, null);
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(mFaqList.get(groupPosition).getAnswer());
        return view;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mFaqList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every question has exactly one child, its answer.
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
}
