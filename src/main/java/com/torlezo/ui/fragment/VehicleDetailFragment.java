/*
 * Shows one chosen vehicle with its price, road-charge options, paid extra services and campaign
 * discount, and keeps a running total that other code reads back through the getters. A vehicle
 * arrives through the vehicle-selected event or a direct setSelectedVehicle call. That call drops
 * earlier selections, fills the views, rebuilds the road-charge and service rows and recomputes
 * the total. Row clicks and the campaign activity's result then change the shared selection fields
 * and call refreshTotalPrice again. setTripPlan must be called before either campaign row is
 * tapped, because the campaign intent reads the trip plan's departure times.
 */
package com.torlezo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.ExtraService;
import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.Profile;
import com.torlezo.network.model.RoadCharge;
import com.torlezo.network.model.SelectedExtraService;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.model.Vehicle;
import com.torlezo.ui.activity.ReservationCampaignsActivity;
import com.torlezo.utility.DoubleUtils;

import java.util.ArrayList;
import java.util.List;

public class VehicleDetailFragment extends BaseFragment implements View.OnClickListener
{
	public static final String EVENT_ON_CONTINUE_BUTTON_CLICKED = "VehicleDetailFragment.EVENT_ON_CONTINUE_BUTTON_CLICKED";

	/**
	 * Request code that lets onActivityResult recognise the campaign activity's result; results
	 * with any other code are ignored here.
	 */
	private final int REQUEST_CAMPAIGN = 3452;

	private NetworkImageView ivVehicleImage;
	private TextView tvVehicleModel;
	private TextView tvVehicleType;
	private TextView tvPassengerCount;
	private TextView tvBaggageCount;
	private TextView tvVehiclePrice;
	private TextView tvAdditionalServicesPrice;
	private TextView tvCampaignDiscountPrice;
	private TextView tvTotalPrice;
	private LinearLayout llAdditionalServicesList;
	private LinearLayout llRoadChargesList;
	private LinearLayout llRoadCharges;
	private LinearLayout llAdditionalServices;
	private LinearLayout llAdditionalServicesPrice;
	private LinearLayout llCampaignDiscountPrice;
	private Button btnContinue;
	private View vRoadChargesDivider;
	private View vAdditionalServicesDivider;
	private View vPriceStroke;
	private TextView tvCampaignName;
	private NetworkImageView ivCampaign;

	private LinearLayout llSelectedCampaign;
	private LinearLayout llSelectedCampaignButton;
	private LinearLayout llUseCampaign;

	private List<FreeService> mFreeServices;
	/**
	 * Paid services the user has ticked, in tick order; refreshTotalPrice sums their prices,
	 * getSelectedExtraServicesForOrder turns them into order entries, and setSelectedVehicle
	 * empties the list.
	 */
	private List<ExtraService> mSelectedExtraServices;
	private Vehicle mVehicle;
	private TripPlan mTripPlanRequest;
	/**
	 * Vehicle price plus the selected road charge plus ticked services, minus the campaign
	 * discount; only refreshTotalPrice writes it.
	 */
	private double mTotalPrice;
	/**
	 * Per-leg discounts copied from the selected campaign in refreshTotalPrice; both are zero
	 * while no campaign is selected.
	 */
	private double mReservationVehiclePriceDiscount;
	private double mReservationReturnVehiclePriceDiscount;
	private RoadCharge mSelectedRoadCharge;
	private Campaign mSelectedCampaign;
	private Profile mProfile;

	/**
	 * Checkbox of the currently selected road-charge row, kept so that tapping another row can
	 * uncheck it without searching the list.
	 */
	private CheckBox cbSelectedRoadCharge;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	@Override
	public void initViews()
	{
		ivVehicleImage = (NetworkImageView) findViewById(R.id.ivVehicleImage);
		tvVehicleModel = (TextView) findViewById(R.id.tvVehicleModel);
		tvVehicleType = (TextView) findViewById(R.id.tvVehicleType);
		tvPassengerCount = (TextView) findViewById(R.id.tvPassengerCount);
		tvBaggageCount = (TextView) findViewById(R.id.tvBaggageCount);
		tvVehiclePrice = (TextView) findViewById(R.id.tvVehiclePrice);
		tvAdditionalServicesPrice = (TextView) findViewById(R.id.tvAdditionalServicesPrice);
		tvCampaignDiscountPrice = (TextView) findViewById(R.id.tvCampaignDiscountPrice);
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		llAdditionalServicesList = (LinearLayout) findViewById(R.id.llAdditionalServicesList);
		llAdditionalServices = (LinearLayout) findViewById(R.id.llAdditionalServices);
		llAdditionalServicesPrice = (LinearLayout) findViewById(R.id.llAdditionalServicesPrice);
		llCampaignDiscountPrice = (LinearLayout) findViewById(R.id.llCampaignDiscountPrice);
		llRoadChargesList = (LinearLayout) findViewById(R.id.llRoadChargesList);
		llRoadCharges = (LinearLayout) findViewById(R.id.llRoadCharges);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		vRoadChargesDivider = findViewById(R.id.vRoadChargesDivider);
		vAdditionalServicesDivider = findViewById(R.id.vAdditionalServicesDivider);
		vPriceStroke = findViewById(R.id.vPriceStroke);
		llSelectedCampaign = (LinearLayout) findViewById(R.id.llSelectedCampaign);
		llSelectedCampaignButton = (LinearLayout) findViewById(R.id.llSelectedCampaignButton);
		llUseCampaign = (LinearLayout) findViewById(R.id.llUseCampaign);
		tvCampaignName = (TextView) findViewById(R.id.tvCampaignName);
		ivCampaign = (NetworkImageView) findViewById(R.id.ivCampaign);
	}

	@Override
	public void defineObjects()
	{
		mInflater = LayoutInflater.from(context);
		mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
		mSelectedExtraServices = new ArrayList<ExtraService>();
		mProfile = getApp().getProfile();
	}

	@Override
	public void bindEvents()
	{
		btnContinue.setOnClickListener(this);
		llUseCampaign.setOnClickListener(this);
		llSelectedCampaignButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_vehicle_detail;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result changes the campaign; a cancelled result keeps whatever was
		// selected before.
		if (REQUEST_CAMPAIGN == requestCode && Activity.RESULT_OK == resultCode)
		{
			// An OK result that carries no intent clears the campaign, so no discount is
			// subtracted afterwards.
			if (data != null)
			{
				mSelectedCampaign = (Campaign) data.getSerializableExtra(ReservationCampaignsActivity.EXTRA_SELECTED_CAMPAIGN);
			} else
			{
				mSelectedCampaign = null;
			}

			refreshSelectedCampaignInfos();
			refreshTotalPrice();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (btnContinue == v)
		{
			sendEvent(EVENT_ON_CONTINUE_BUTTON_CLICKED);
		} else if (llUseCampaign == v)
		{
			// Both campaign rows open the same activity with the vehicle's campaigns, its price
			// and the trip times; mTripPlanRequest must already be set or this throws a
			// NullPointerException.
			Intent campaignsIntent = new Intent(context, ReservationCampaignsActivity.class);
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_CAMPAIGNS, mVehicle.getCampaigns());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_VEHICLE_PRICE, mVehicle.getVehiclePrice());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_DEPARTURE_TIME, mTripPlanRequest.getDepartureTime());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_RETURN_DEPARTURE_TIME, mTripPlanRequest.getReturnDepartureTime());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_IS_ROUND_TRIP, mTripPlanRequest.isRoundTrip());
			startActivityForResult(campaignsIntent, REQUEST_CAMPAIGN);
		} else if (llSelectedCampaignButton == v)
		{
			Intent campaignsIntent = new Intent(context, ReservationCampaignsActivity.class);
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_CAMPAIGNS, mVehicle.getCampaigns());
			// Unlike the use-campaign row, this branch also passes the campaign that is currently
			// selected.
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_SELECTED_CAMPAIGN, mSelectedCampaign);
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_VEHICLE_PRICE, mVehicle.getVehiclePrice());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_DEPARTURE_TIME, mTripPlanRequest.getDepartureTime());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_RETURN_DEPARTURE_TIME, mTripPlanRequest.getReturnDepartureTime());
			campaignsIntent.putExtra(ReservationCampaignsActivity.EXTRA_IS_ROUND_TRIP, mTripPlanRequest.isRoundTrip());
			startActivityForResult(campaignsIntent, REQUEST_CAMPAIGN);
		}
	}

	@Override
	public void onEventReceive(String event, Object... params)
	{
		if (VehicleListFragment.EVENT_VEHICLE_SELECTED.equals(event))
		{
			// Discount-code campaigns held by the app are cleared on every new vehicle pick, so
			// none carry over from the previously shown vehicle.
			getApp().getDiscountCodeCampaigns().clear();
			setSelectedVehicle((Vehicle) params[0]);
		}
	}

	public void setFreeServices(List<FreeService> freeServices)
	{
		mFreeServices = freeServices;
	}

	public void setSelectedVehicle(Vehicle vehicle)
	{
		// Selections tied to the previous vehicle are dropped before its rows are rebuilt;
		// populateRoadCharges then selects the new vehicle's first road charge again.
		cbSelectedRoadCharge = null;
		mSelectedRoadCharge = null;
		mSelectedExtraServices.clear();

		mVehicle = vehicle;
		ivVehicleImage.setImageUrl(mVehicle.getImageMobileUrl(), mImageLoader);
		tvVehicleModel.setText(mVehicle.getVehicleModel());
		tvVehicleType.setText(mVehicle.getVehicleTypeName());
		tvPassengerCount.setText("Max. " + mVehicle.getPassengerCount());
		tvBaggageCount.setText("Max. " + mVehicle.getBaggageCount());

		String vehiclePrice = DoubleUtils.roundToString(mVehicle.getVehiclePrice()) + " ₺";
		tvVehiclePrice.setText(vehiclePrice);

		// The vehicle's first campaign is preselected, so its discount is counted from the start
		// without the user opening the campaign list.
		List<Campaign> campaigns = mVehicle.getCampaigns();
		if (campaigns != null && !campaigns.isEmpty())
		{
			mSelectedCampaign = campaigns.get(0);
			llUseCampaign.setVisibility(View.VISIBLE);
		} else
		{
			mSelectedCampaign = null;
			llUseCampaign.setVisibility(View.GONE);
		}
		refreshSelectedCampaignInfos();

		// The rows are built before the total is computed because populateRoadCharges sets
		// mSelectedRoadCharge, which refreshTotalPrice adds in.
		populatePaidServices();
		populateRoadCharges();

		refreshTotalPrice();

		// This runs last so it overrides the visibility that refreshSelectedCampaignInfos set; the
		// preselected campaign stays in mSelectedCampaign and its discount is still subtracted
		// from the total.
		if (mProfile != null && mProfile.isCorporate())
		{
			llSelectedCampaign.setVisibility(View.GONE);
			llUseCampaign.setVisibility(View.GONE);
		}
	}

	public void setTripPlan(TripPlan tripPlanRequest)
	{
		mTripPlanRequest = tripPlanRequest;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller show up in the next
	 * total refresh.
	 */
	public List<ExtraService> getSelectedExtraServices()
	{
		return mSelectedExtraServices;
	}

	/**
	 * Builds one order entry per ticked service and finds that service's row by tag to read the
	 * typed extra info. A service with no matching row is left out, and the text is read even
	 * while its field is hidden, so it may be empty.
	 */
	public List<SelectedExtraService> getSelectedExtraServicesForOrder()
	{
		List<SelectedExtraService> selectedExtraServices = new ArrayList<SelectedExtraService>();
		for (ExtraService service : mSelectedExtraServices)
		{
			SelectedExtraService selectedExtraService = new SelectedExtraService();
			selectedExtraService.setExtraServiceId(service.getExtraServiceId());
			selectedExtraService.setOrderType(service.getOrderType());
			selectedExtraService.setPrice(service.getPrice());

			for (int i = 0; i < llAdditionalServicesList.getChildCount(); i++)
			{
				View view = llAdditionalServicesList.getChildAt(i);
				// Reference comparison works because each row's tag is the same ExtraService
				// object that the click listener adds to mSelectedExtraServices.
				if (view.getTag() == service)
				{
					EditText editText = view.findViewById(R.id.etExtraInfo);
					String extraInfo = editText.getText().toString();
					selectedExtraService.setExtraInfoValue(extraInfo);
					selectedExtraServices.add(selectedExtraService);
					break;
				}
			}
		}
		return selectedExtraServices;
	}

	public RoadCharge getSelectedRoadCharge()
	{
		return mSelectedRoadCharge;
	}

	public Vehicle getSelectedVehicle()
	{
		return mVehicle;
	}

	public Campaign getSelectedCampaign()
	{
		return mSelectedCampaign;
	}

	public double getTotalPrice()
	{
		return mTotalPrice;
	}

	/**
	 * Zero without a campaign, so callers can subtract it unconditionally.
	 */
	public double getDiscountPrice()
	{
		if (mSelectedCampaign == null)
		{
			return 0;
		} else
		{
			return mSelectedCampaign.getDiscountedPrice();
		}
	}

	public double getReservationVehiclePriceDiscount()
	{
		return mReservationVehiclePriceDiscount;
	}

	public double getReservationReturnVehiclePriceDiscount()
	{
		return mReservationReturnVehiclePriceDiscount;
	}

	/**
	 * -1 stands for no campaign selected.
	 */
	public int getCampaignId()
	{
		if (mSelectedCampaign == null)
		{
			return -1;
		} else
		{
			return mSelectedCampaign.getCampaignId();
		}
	}

	/**
	 * Switches between the use-campaign row and the selected-campaign card. With a campaign, the
	 * card shows its short name, its small image and its discount prefixed with a minus sign.
	 */
	private void refreshSelectedCampaignInfos()
	{
		if (mSelectedCampaign == null)
		{
			llUseCampaign.setVisibility(View.VISIBLE);
			llSelectedCampaign.setVisibility(View.GONE);
		} else
		{
			llUseCampaign.setVisibility(View.GONE);
			llSelectedCampaign.setVisibility(View.VISIBLE);

			tvCampaignName.setText(mSelectedCampaign.getShortName());
			ivCampaign.setImageUrl(mSelectedCampaign.getImageSmallUrl(), mImageLoader);

			String discountedPrice = "-"
					+ DoubleUtils.roundToString(mSelectedCampaign.getDiscountedPrice()) + " ₺";
			tvCampaignDiscountPrice.setText(discountedPrice);
		}
	}

	/**
	 * Example: a vehicle price of 500, a road charge of 20 and ticked services of 30 and 15, with
	 * a campaign discount of 50, give 500 + 20 + 45 - 50 = 515. Requires mVehicle to be set.
	 */
	private void refreshTotalPrice()
	{
		double totalPrice = mVehicle.getVehiclePrice();
		double discount = 0;

		// The per-leg discounts are reset first so that clearing the campaign leaves them at zero
		// rather than at the old campaign's values.
		mReservationVehiclePriceDiscount = 0;
		mReservationReturnVehiclePriceDiscount = 0;

		mTotalPrice = totalPrice;

		if (mSelectedRoadCharge != null)
		{
			mTotalPrice += mSelectedRoadCharge.getPrice();
		}

		double additionalServicesPrice = 0;
		for (ExtraService service : mSelectedExtraServices)
		{
			additionalServicesPrice += service.getPrice();
		}
		mTotalPrice += additionalServicesPrice;

		if (mSelectedCampaign != null)
		{
			discount = mSelectedCampaign.getDiscountedPrice();
			mReservationVehiclePriceDiscount = mSelectedCampaign.getReservationVehiclePriceDiscount();
			mReservationReturnVehiclePriceDiscount = mSelectedCampaign.getReservationReturnVehiclePriceDiscount();
			mTotalPrice -= discount;
		}

		tvTotalPrice.setText(DoubleUtils.roundToString(mTotalPrice) + " ₺");

		// An exact zero comparison, so the services price row hides only when nothing is ticked or
		// the ticked prices add up to exactly zero.
		if (additionalServicesPrice == 0)
		{
			llAdditionalServicesPrice.setVisibility(View.GONE);
		} else
		{
			llAdditionalServicesPrice.setVisibility(View.VISIBLE);
			String additionalServicesPriceText = DoubleUtils.roundToString(additionalServicesPrice) + " ₺";
			tvAdditionalServicesPrice.setText(additionalServicesPriceText);
		}

		// The discount row likewise hides for a campaign whose discount is exactly zero.
		if (discount == 0)
		{
			llCampaignDiscountPrice.setVisibility(View.GONE);
		} else
		{
			llCampaignDiscountPrice.setVisibility(View.VISIBLE);
			String campaignAmount = "-" + DoubleUtils.roundToString(discount) + " ₺";
			tvCampaignDiscountPrice.setText(campaignAmount);
		}
	}

	/**
	 * Rebuilds the road-charge rows and checks and selects the first one. A null list hides the
	 * whole section; an empty list shows the section with no rows and leaves no road charge
	 * selected.
	 */
	private void populateRoadCharges()
	{
		llRoadChargesList.removeAllViews();
		List<RoadCharge> roadCharges = mVehicle.getRoadCharges();

		if (roadCharges == null)
		{
			llRoadCharges.setVisibility(View.GONE);
			vRoadChargesDivider.setVisibility(View.GONE);
		} else
		{
			llRoadCharges.setVisibility(View.VISIBLE);
			vRoadChargesDivider.setVisibility(View.VISIBLE);
			for (int i = 0; i < roadCharges.size(); i++)
			{
				RoadCharge roadCharge = roadCharges.get(i);

				View view = mInflater.inflate(R.layout.item_vehicle_selection_road_charges, null);
				CheckBox checkBox = view.findViewById(R.id.checkBox);
				NetworkImageView ivIcon = view.findViewById(R.id.ivIcon);
				TextView tvName = view.findViewById(R.id.tvName);
				TextView tvPrice = view.findViewById(R.id.tvPrice);

				if (i == 0)
				{
					checkBox.setChecked(true);
					cbSelectedRoadCharge = checkBox;

					// Select the first one for the first initialization
					mSelectedRoadCharge = roadCharge;
				}

				// The tag holds the RoadCharge so the click listener can recover it and compare it
				// with mSelectedRoadCharge.
				view.setTag(roadCharge);
				view.setOnClickListener(mRoadChargesListItemClickListener);

				tvName.setText(roadCharge.getName());
				tvPrice.setText(DoubleUtils.roundToString(roadCharge.getPrice()) + " ₺");
				ivIcon.setImageUrl(roadCharge.getIconUrl(), mImageLoader);

				llRoadChargesList.addView(view);
			}

			// Disable the check box if there is only one road charge
			if (roadCharges.size() == 1)
			{
				cbSelectedRoadCharge.setEnabled(false);
			}
		}
	}

	/**
	 * Rebuilds the paid-service rows. It ticks none of them, which matches mSelectedExtraServices
	 * having just been cleared; a null list hides the section and its divider.
	 */
	private void populatePaidServices()
	{
		llAdditionalServicesList.removeAllViews();
		List<ExtraService> extraServices = mVehicle.getPaidServices();

		if (extraServices == null)
		{
			llAdditionalServices.setVisibility(View.GONE);
			vAdditionalServicesDivider.setVisibility(View.GONE);
		} else
		{
			llAdditionalServices.setVisibility(View.VISIBLE);
			vAdditionalServicesDivider.setVisibility(View.VISIBLE);

			for (ExtraService service : extraServices)
			{
				View view = mInflater.inflate(R.layout.item_vehicle_selection_additional_service, null);
				NetworkImageView ivIcon = view.findViewById(R.id.ivIcon);
				TextView tvName = view.findViewById(R.id.tvName);
				TextView tvPrice = view.findViewById(R.id.tvPrice);
				EditText etExtraInfo = view.findViewById(R.id.etExtraInfo);

				view.setTag(service);
				view.setOnClickListener(mPaidServicesListClickListener);

				tvName.setText(service.getName());
				tvPrice.setText(DoubleUtils.roundToString(service.getPrice()) + " ₺");

				String iconUrl = service.getIconUrl();
				// An empty or null icon URL hides the icon instead of asking the loader for it.
				if (TextUtils.isEmpty(iconUrl))
				{
					ivIcon.setVisibility(View.GONE);
				} else
				{
					ivIcon.setImageUrl(iconUrl, mImageLoader);
					ivIcon.setVisibility(View.VISIBLE);
				}

				// Each row's extra-info field gets its hint here, but the click listener decides
				// whether the field is visible.
				etExtraInfo.setHint(service.getExtraInfoHint());

				llAdditionalServicesList.addView(view);
			}
		}
	}

	/**
	 * Toggles a service row. Unticking hides the extra-info field and removes the service. Ticking
	 * shows the field only for services that take extra info and adds the service. The total is
	 * recomputed after either change.
	 */
	private View.OnClickListener mPaidServicesListClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ExtraService service = (ExtraService) v.getTag();
			CheckBox checkBox = v.findViewById(R.id.checkBox);
			EditText etExtraInfo = v.findViewById(R.id.etExtraInfo);

			if (checkBox.isChecked())
			{
				etExtraInfo.setVisibility(View.GONE);
				checkBox.setChecked(false);
				mSelectedExtraServices.remove(service);
			} else
			{
				if (service.isHasExtraInfo())
				{
					etExtraInfo.setVisibility(View.VISIBLE);
				}
				checkBox.setChecked(true);
				mSelectedExtraServices.add(service);
			}

			refreshTotalPrice();
		}
	};

	/**
	 * Works like a radio group: tapping the row that is already selected does nothing, so a road
	 * charge can be switched but never deselected.
	 */
	private View.OnClickListener mRoadChargesListItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RoadCharge roadCharge = (RoadCharge) v.getTag();
			// Compares object references against the tag, which is the same RoadCharge instance
			// that populateRoadCharges stored.
			if (roadCharge != mSelectedRoadCharge)
			{
				mSelectedRoadCharge = roadCharge;
				// Unchecks the previous row through the stored checkbox before checking the tapped
				// one, so only one row stays checked.
				cbSelectedRoadCharge.setChecked(false);
				CheckBox checkBox = v.findViewById(R.id.checkBox);
				checkBox.setChecked(true);
				cbSelectedRoadCharge = checkBox;
				refreshTotalPrice();
			}
		}
	};
}
