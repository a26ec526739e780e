/*
 * Lists the vehicles passed to setVehicles and broadcasts the tapped one as
 * EVENT_VEHICLE_SELECTED, which VehicleDetailFragment handles. Both setters must run before
 * setProperties, because that is where the adapter receives the two lists.
 */
package com.torlezo.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlezo.R;
import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.Vehicle;
import com.torlezo.ui.adapter.VehicleListAdapter;

import java.util.List;

public class VehicleListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	public static final String EVENT_VEHICLE_SELECTED = "VehicleListFragment.EVENT_VEHICLE_SELECTED";

	private ListView listView;

	private List<Vehicle> mVehicles;
	private List<FreeService> mFreeServices;

	@Override
	public void initViews()
	{
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void bindEvents()
	{
		listView.setOnItemClickListener(this);
	}

	@Override
	public void setProperties()
	{
		listView.setAdapter(new VehicleListAdapter(context, mVehicles, mFreeServices));
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_vehicle_list;
	}

	public void setVehicles(List<Vehicle> vehicles)
	{
		mVehicles = vehicles;
	}

	public void setFreeServices(List<FreeService> freeServices)
	{
		mFreeServices = freeServices;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped vehicle is the event's only parameter; VehicleDetailFragment reads it back as
		// params[0].
		sendEvent(EVENT_VEHICLE_SELECTED, mVehicles.get(position));
	}
}
