/*
 * Binds the toolbar, campaign container and add-code button of ReservationCampaignsActivity,
 * searching from the window's decor view when no root is given, and clears them on unbind. Each
 * lookup throws if its id is missing or its view has another type. A second unbind throws because
 * target is already null.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torlezo.R;

public class ReservationCampaignsActivity_ViewBinding implements Unbinder {
    private ReservationCampaignsActivity target;

    public ReservationCampaignsActivity_ViewBinding(ReservationCampaignsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ReservationCampaignsActivity_ViewBinding(ReservationCampaignsActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.llCampaigns = Utils.findRequiredViewAsType(source, R.id.llCampaigns, "field 'llCampaigns'", LinearLayout.class);
        target.llAddCodeButton = Utils.findRequiredViewAsType(source, R.id.llAddCodeButton, "field 'llAddCodeButton'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ReservationCampaignsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.llCampaigns = null;
        target.llAddCodeButton = null;
    }
}
