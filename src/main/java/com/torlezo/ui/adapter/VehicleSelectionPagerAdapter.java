/*
 * Feeds a view pager exactly two fragment pages, the vehicle list and the vehicle detail, using
 * fragment instances the caller builds and passes in. The caller keeps its own references to both,
 * while the pager gets them only through getItem.
 */
package com.torlezo.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torlezo.ui.fragment.VehicleDetailFragment;
import com.torlezo.ui.fragment.VehicleListFragment;

/**
 * The two vehicle selection pages: the list (0) and the selected vehicle's details (1).
 */
public class VehicleSelectionPagerAdapter extends FragmentPagerAdapter {

    /**
     * The same instances are returned on every getItem call; the adapter never builds fragments of
     * its own.
     */
    private final VehicleListFragment mVehicleListFragment;
    private final VehicleDetailFragment mVehicleDetailFragment;

    public VehicleSelectionPagerAdapter(FragmentManager fragmentManager, VehicleListFragment vehicleListFragment,
                                        VehicleDetailFragment vehicleDetailFragment) {
        super(fragmentManager);
        mVehicleListFragment = vehicleListFragment;
        mVehicleDetailFragment = vehicleDetailFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the detail page; getCount limits the pager to 0 and 1.
        return position == 0 ? mVehicleListFragment : mVehicleDetailFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two branches of getItem.
        return 2;
    }
}
