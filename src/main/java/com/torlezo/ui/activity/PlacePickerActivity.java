/*
 * Runs a search-and-pick screen: the typed text is geocoded in a background task, the address
 * lines fill a plain list, and a tap turns the matching Address into a Place and ends the
 * activity. mAddresses and the adapter stay index-aligned, so a list position always picks the
 * Address shown in that row. The other end's place is passed in only to refuse the same choice,
 * and the previous place only prefills the search box. setProperties reads the flag and places
 * that defineObjects has set, so defineObjects must run first.
 */
package com.torlezo.ui.activity;

import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torlezo.R;
import com.torlezo.content.model.Place;
import com.torlezo.manager.GeocoderManager;
import com.torlezo.utility.Keyboard;
import com.torlezo.utility.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places by name and returns the chosen one to the caller as EXTRA_PLACE_DATA with
 * RESULT_OK. Leaving without a choice returns RESULT_CANCELED.
 */
public class PlacePickerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Missing from the intent counts as true, so the screen then acts as the source picker.
     */
    public static final String EXTRA_IS_SOURCE_LOCATION_SELECTING = "extra.isSourceLocationSelecting";
    /**
     * This extra and the previous place are optional; an absent extra gives null.
     */
    public static final String EXTRA_OTHER_SELECTED_PLACE = "extra.otherSelectedPlace";
    public static final String EXTRA_PREVIOUSLY_SELECTED_PLACE = "extra.previouslySelectedPlace";
    public static final String EXTRA_PLACE_DATA = "extra.placeData";

    /**
     * Asks the geocoder for at most ten addresses per search.
     */
    private static final int MAX_RESULTS = 10;

    private Toolbar toolbar;
    private EditText etSearch;
    private Button btnSearch;
    private ListView listView;
    private TextView tvNoResult;

    private boolean mIsSourceLocationSelecting;
    /**
     * The place chosen for the other end of the trip, if any. The same place cannot be chosen for
     * this end.
     */
    private Place mOtherSelectedPlace;
    /**
     * Used only to prefill the search box; the user must still search and pick.
     */
    private Place mPreviouslySelectedPlace;
    /**
     * The last result list, in the same order as the adapter rows; onItemClick indexes into it by
     * list position.
     */
    private List<Address> mAddresses;
    private ArrayAdapter<String> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_place_picker;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        etSearch = findViewById(R.id.etSearch);
        btnSearch = findViewById(R.id.btnSearch);
        listView = findViewById(R.id.listView);
        tvNoResult = findViewById(R.id.tvNoResult);
    }

    @Override
    public void defineObjects(Bundle savedInstanceState) {
        mIsSourceLocationSelecting = getIntent().getBooleanExtra(EXTRA_IS_SOURCE_LOCATION_SELECTING, true);
        mOtherSelectedPlace = (Place) getIntent().getSerializableExtra(EXTRA_OTHER_SELECTED_PLACE);
        mPreviouslySelectedPlace = (Place) getIntent().getSerializableExtra(EXTRA_PREVIOUSLY_SELECTED_PLACE);
        mAddresses = new ArrayList<>();
        // Backed by a growable ArrayList, so clear and add in showAddresses can change its
        // contents.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    @Override
    public void bindEvents() {
        btnSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void setProperties() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title depends only on the source flag; the returned Place is the same type either
        // way.
        setTitle(mIsSourceLocationSelecting ? R.string.place_picker_activity_title_source
                : R.string.place_picker_activity_title_destination);
        listView.setAdapter(mAdapter);
        tvNoResult.setVisibility(View.GONE);
        if (mPreviouslySelectedPlace != null) {
            // Only the text is prefilled; the list stays empty until a search runs.
            etSearch.setText(mPreviouslySelectedPlace.getDisplayName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == btnSearch) {
            search();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; returning true consumes it, and false
        // lets the widget handle every other action itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is valid in mAddresses because showAddresses fills the adapter in the same
        // order from the same list.
        Address address = mAddresses.get(position);
        Place place = MapUtils.convertAddressToPlace(address, address.getAddressLine(0));
        // Coordinates are compared exactly with ==, so only an identical point is refused; a point
        // a little way off passes. Example: other place 41.0, 29.0 and picked 41.0, 29.0 shows the
        // toast and keeps the screen open.
        if (mOtherSelectedPlace != null
                && mOtherSelectedPlace.getLatitude() == place.getLatitude()
                && mOtherSelectedPlace.getLongitude() == place.getLongitude()) {
            toast(R.string.place_picker_activity_same_place_validation);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PLACE_DATA, place);
        // The Place travels as an extra, in the same form in which the other places are read back
        // with getSerializableExtra.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Geocodes the typed name off the main thread. A failed lookup shows a snackbar, an empty one
     * the no-result text.
     */
    private void search() {
        // Trimmed, so text of spaces alone counts as empty and gets the field error.
        final String query = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            etSearch.setError(getString(R.string.validation_default));
            return;
        }
        // The keyboard is hidden and progress shown before the task starts; onPostExecute hides
        // the progress on both of its paths.
        Keyboard.hide(context);
        showProgressDialog();
        // doInBackground runs on a worker thread and onPostExecute back on the main thread, where
        // the views may be touched.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... voids) {
                // Geocoding a name is blocking work, which is why it stays off the main thread.
                return GeocoderManager.getFromLocationName(query, MAX_RESULTS);
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                hideProgressDialog();
                if (addresses == null) {
                    // A failure returns before showAddresses, so the previous results stay on
                    // screen.
                    snackbar(R.string.place_picker_activity_search_fail_snackbar_message);
                    return;
                }
                showAddresses(addresses);
            }
        }.execute();
    }

    private void showAddresses(List<Address> addresses) {
        // The list reference is swapped before the adapter is refilled, so the two stay in step
        // for onItemClick.
        mAddresses = addresses;
        mAdapter.clear();
        for (Address address : addresses) {
            mAdapter.add(address.getAddressLine(0));
        }
        // Example: an empty result clears the rows and shows the no-result text; three results
        // show three rows and hide it.
        tvNoResult.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
