/*
 * Shows the terms text from its layout under a toolbar whose up arrow closes the screen.
 */
package com.torlezo.ui.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torlezo.R;

/**
 * Shows the terms and conditions text.
 */
public class TermsActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_terms;
    }

    @Override
    public void initViews() {
        // setProperties reads this field, so initViews must have run before it.
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just before, so the action bar is present for the up
        // arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like back here: the screen finishes and the one below shows.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
