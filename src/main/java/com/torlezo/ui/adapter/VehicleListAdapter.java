/*
 * Supplies one row per vehicle to a list view, showing model, type, passenger and baggage limits,
 * price, an optional campaign price, a remotely loaded image and a row of free-service labels. The
 * constructor fetches the image loader and a padding size once. getView then reuses rows through a
 * ViewHolder kept in each row's tag and sets every field it uses on each call, because a reused
 * row still carries the previous vehicle's state. The same free-service list is drawn under every
 * vehicle.
 */
package com.torlezo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torlezo.R;
import com.torlezo.network.VolleySingleton;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.Vehicle;
import com.torlezo.utility.DoubleUtils;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VehicleListAdapter extends BaseAdapter{
    private final int RESOURCE = R.layout.item_vehicle_list_adapter;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for getCount and getView; when null the list shows no rows.
     */
    private List<Vehicle> mVehicles;
    /**
     * Shared by all rows rather than stored per vehicle; null means no free-service labels are
     * drawn.
     */
    private List<FreeService> mFreeServices;
    private ImageLoader mImageLoader;
    /**
     * Pixel size of the medium padding dimension, read once here and applied to every row in
     * getView.
     */
    private int mPadding;

    public VehicleListAdapter(Context context, List<Vehicle> vehicles, List<FreeService> freeServices) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mVehicles = vehicles;
        mFreeServices = freeServices;
        mImageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.medium_padding);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row gets a ViewHolder that caches its child lookups; a recycled row reuses the one
        // stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(RESOURCE, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first row gets top padding. The other rows rely on the row above's bottom
        // padding, so the gap between rows is one padding wide, not two.
        if (position == 0)
            convertView.setPadding(mPadding,mPadding,mPadding,mPadding);
        else
            convertView.setPadding(mPadding,0,mPadding,mPadding);

        Vehicle vehicle = mVehicles.get(position);

        viewHolder.tvVehicleModel.setText(vehicle.getVehicleModel());
        viewHolder.tvVehicleType.setText(vehicle.getVehicleTypeName());

        viewHolder.tvPassengerCount.setText("Max. " + vehicle.getPassengerCount());
        viewHolder.tvBaggageCount.setText("Max. " + vehicle.getBaggageCount());

        String price = DoubleUtils.roundToString(vehicle.getVehiclePrice()) + " ₺";
        viewHolder.tvPrice.setText(price);

        // Only the first campaign is applied. The discounted text is the vehicle price minus that
        // campaign's value, e.g. 500 minus 120 gives 380 before formatting. The original price
        // drops to medium size and the stroke view is shown over it.
        if (vehicle.getCampaigns() != null && !vehicle.getCampaigns().isEmpty()) {
            Campaign campaign = vehicle.getCampaigns().get(0);

            viewHolder.vPriceStroke.setVisibility(View.VISIBLE);
            viewHolder.tvDiscountPrice.setVisibility(View.VISIBLE);

            String discountedPrice = DoubleUtils.roundToString(vehicle.getVehiclePrice() - campaign.getDiscountedPrice()) + " ₺";
            viewHolder.tvDiscountPrice.setText(discountedPrice);

            viewHolder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.medium_text_size));
        } else {
            viewHolder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.large_text_size));
            viewHolder.vPriceStroke.setVisibility(View.GONE);
            viewHolder.tvDiscountPrice.setVisibility(View.GONE);
        }

        // With no URL the progress bar is hidden and the image is made INVISIBLE rather than GONE,
        // so it keeps its space in the row.
        if (TextUtils.isEmpty(vehicle.getImageMobileUrl())) {
            viewHolder.pbImageLoad.setVisibility(View.GONE);
            viewHolder.ivVehicleImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.pbImageLoad.setVisibility(View.VISIBLE);
            viewHolder.ivVehicleImage.setVisibility(View.VISIBLE);
            viewHolder.ivVehicleImage.setImageUrl(vehicle.getImageMobileUrl(), mImageLoader);
        }

        // Cleared first because a recycled row still holds the labels added for its earlier
        // position; without this they would pile up on each reuse.
        viewHolder.flFreeServices.removeAllViews();

        if (mFreeServices != null) {
            for (FreeService freeService : mFreeServices) {
                View freeServiceView = mInflater.inflate(R.layout.item_vehicle_selection_free_services, null);

                TextView tvName = freeServiceView.findViewById(R.id.tvName);
                tvName.setText(freeService.getName());

                viewHolder.flFreeServices.addView(freeServiceView);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mVehicles == null ? 0 : mVehicles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder {
        public FlowLayout flFreeServices;
        public TextView tvVehicleType;
        public TextView tvVehicleModel;
        public TextView tvPassengerCount;
        public TextView tvBaggageCount;
        public TextView tvPrice;
        public TextView tvDiscountPrice;
        public NetworkImageView ivVehicleImage;
        public ProgressBar pbImageLoad;
        public View vPriceStroke;

        public ViewHolder(View view) {
            this.flFreeServices = view.findViewById(R.id.flFreeServices);
            this.tvVehicleType = view.findViewById(R.id.tvVehicleType);
            this.tvVehicleModel = view.findViewById(R.id.tvVehicleModel);
            this.tvPassengerCount = view.findViewById(R.id.tvPassengerCount);
            this.tvBaggageCount = view.findViewById(R.id.tvBaggageCount);
            this.tvPrice = view.findViewById(R.id.tvPrice);
            this.tvDiscountPrice = view.findViewById(R.id.tvDiscountPrice);
            this.ivVehicleImage = view.findViewById(R.id.ivVehicleImage);
            this.pbImageLoad = view.findViewById(R.id.pbImageLoad);
            this.vPriceStroke = view.findViewById(R.id.vPriceStroke);
        }
    }
}
