/*
 * Builds the LAM password and access-level panel as a vertical stack: a password header, an
 * access-level header with its radio list, then the password input. Two callbacks supply and
 * receive the data: the access radio writes the chosen index back through AccessCallback, and
 * refresh reads the current level and password from the callbacks into the views. Construction
 * builds every child and then refreshes once, so refresh can rely on all child views existing.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Password and Access view for LAM
 */

public class LAMPasswordAccessView extends ViewEnableLinearLayout implements Refreshable {
    /**
     * The interface to get and set access level.
     */
    public interface AccessCallback {
        /**
         * Get access level options
         * @return String list will include all options
         */
        List<String> getOptions();

        /**
         * Get current access level
         * @return The index of access level option
         */
        byte getAccessLevel();

        /**
         * Set current access level
         * @param accessLevel The index of selected option
         */
        void setAccessLevel(byte accessLevel);
    }
    /**
     * The layout for password
     */
    protected BaseLayout passwordLayout;

    /**
     * The layout for access level
     */
    protected BaseLayout accessLayout;

    /**
     * The view for input password
     */
    private PasswordAccessView passwordView;

    /**
     * The radio list for selecting access level
     */
    protected RadioButtonLayout accessRadio;

    /**
     * The callback for interacting with password data
     */
    private PasswordAccessView.PasswordCallback passwordCallback;

    /**
     * May be null; then no access radio is built and refresh skips the access selection.
     */
    private AccessCallback accessCallback;

    public LAMPasswordAccessView(Context context, PasswordAccessView.PasswordCallback passwordCallback,
                                 AccessCallback accessCallback, int color, boolean isEnabled) {
        super(context, isEnabled);
        this.setBackgroundColor(color);
        this.setOrientation(VERTICAL);
        // Both callbacks are stored before initViews, because building the radio and the first
        // refresh both read them.
        this.passwordCallback = passwordCallback;
        this.accessCallback = accessCallback;
        initViews(color);
    }

    private void initAccessRadio(int color) {
        accessLayout = new BaseLayout(context, color, false, enabled);
        accessLayout.setTitleColor(R.color.text_dark);
        this.addView(accessLayout);
        if (accessCallback != null) {
            // getOptions must not return null here, since its size is read directly.
            List<String> accessOptions = accessCallback.getOptions();
            // Binds indexes 0..n-1 to the options, so a selection's value equals its option index;
            // with three options, picking the third sends setAccessLevel((byte) 2).
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < accessOptions.size(); i++) {
                indexes.add(i);
            }
            accessRadio = new RadioButtonLayout(context, accessOptions, 1, enabled);
            accessRadio.setBindObjs(indexes);
            addView(accessRadio);
            accessRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onSelectionChanged(int position, int value) {
                    if (accessCallback != null) {
                        accessCallback.setAccessLevel((byte) value);
                    }
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }
    }

    @Override
    public void refresh() {
        // The section titles are set on every refresh, not at construction.
        passwordLayout.setSubTitleText(context.getString(R.string.password));
        accessLayout.setSubTitleText(context.getString(R.string.security_access));

        if (accessCallback != null) {
            byte accessLevel = accessCallback.getAccessLevel();
            // The stored byte is used directly as the radio index, so it should fall within the
            // list returned by getOptions.
            accessRadio.setRadioSelectIndex(accessLevel);
        }

        // Three texts for the password view, in order: label, current password, hint.
        List<String> passwordLabels = new ArrayList<>();
        passwordLabels.add(getContext().getString(R.string.password_label));
        // With no password callback, an empty string is shown as the password.
        String password = passwordCallback == null ? "" : passwordCallback.getPassword();
        passwordLabels.add(password);
        passwordLabels.add(getContext().getString(R.string.password_hint));
        passwordView.setTexts(passwordLabels);
    }

    public void initViews(int color) {
        // The call order sets the on-screen order: password header, access header and radio, then
        // the password input. passwordView must exist before initialRefresh, because refresh fills
        // it.
        passwordLayout = new BaseLayout(context, color, false, enabled);
        this.addView(passwordLayout);
        initAccessRadio(color);

        passwordView = new PasswordAccessView(context, passwordCallback, color, enabled);
        passwordView.setTitleColor(R.color.text_dark);
        this.addView(passwordView);
        initialRefresh();
    }

    /**
     * Refresh once after the views are created
     */
    protected void initialRefresh() {
        // Subclasses may override this, but it runs inside the constructor through initViews, so
        // an override sees its own class's fields before their initializers have run.
        refresh();
    }
}
