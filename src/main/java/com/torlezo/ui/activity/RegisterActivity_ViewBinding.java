/*
 * Binds RegisterActivity's view fields to the views with matching ids and releases them on unbind.
 * The one-argument constructor searches from the window's decor view, so the layout must already
 * be set when it runs. Each lookup throws if its view is missing or has the wrong type. unbind
 * works once; a second call throws because target is already null.
 */
package com.torlezo.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlezo.R;
import com.torlezo.ui.view.ClearableEditText;

public class RegisterActivity_ViewBinding implements Unbinder {
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        // The quoted field name appears in the exception message when the id is not found or the
        // view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.fabGo = Utils.findRequiredViewAsType(source, R.id.fabGo, "field 'fabGo'", FloatingActionButton.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", ClearableEditText.class);
        target.etFullName = Utils.findRequiredViewAsType(source, R.id.etFullName, "field 'etFullName'", ClearableEditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", ClearableEditText.class);
        target.etInvitationCode = Utils.findRequiredViewAsType(source, R.id.etInvitationCode, "field 'etInvitationCode'", ClearableEditText.class);
        target.tvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'tvTerms'", TextView.class);
        target.cbTerms = Utils.findRequiredViewAsType(source, R.id.cbTerms, "field 'cbTerms'", CheckBox.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated call fails at the check above.
        this.target = null;

        target.toolbar = null;
        target.fabGo = null;
        target.etEmail = null;
        target.etFullName = null;
        target.etPassword = null;
        target.etInvitationCode = null;
        target.tvTerms = null;
        target.cbTerms = null;
    }
}
