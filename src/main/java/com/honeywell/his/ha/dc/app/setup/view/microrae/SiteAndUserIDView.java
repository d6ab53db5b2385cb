/*
 * Edits a site ID and a user ID in two labelled text fields and forwards a value to the listener
 * only when it passes validation. Each field's watcher first turns any lowercase input to
 * uppercase; setting the uppercased text fires the watcher again, and that second pass validates
 * and notifies. refresh, also run at construction, loads both values from the listener.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.regex.Pattern;

public class SiteAndUserIDView extends BaseLayout implements Refreshable {
    /**
     * The host both supplies the current values for refresh and receives valid edits.
     */
    public interface SiteAndUserIdListener {
        String getSiteID();
        String getUserID();
        void onSiteIdChanged(String siteId);
        void onUserIdChanged(String userId);
    }

    private TwoItemHeightView siteIdView, userIdView;
    private EditText siteIdEditText, userIdEditText;

    private SiteAndUserIdListener listener;

    public SiteAndUserIDView(Context context, SiteAndUserIdListener listener, int color, boolean enabled) {
        super(context, color, false, enabled);
        setSubTitleText(R.string.site_and_user_id_colon);
        this.listener = listener;

        initViews();
        initData();
    }

    private void initViews() {
        siteIdView = new TwoItemHeightView(context, 0, enabled);
        siteIdView.setSubTitleText(R.string.site_id);
        siteIdView.setTitleColor(R.color.dt_black);
        siteIdView.setContentDes(R.string.c_site_id);
        siteIdEditText = siteIdView.getEditText();
        siteIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "ab12" leads to setText("AB12"), which fires this watcher again; with no
                // lowercase left, that second pass runs validation. The cursor index is captured
                // before setText and restored after.
                if(Pattern.compile("[a-z]").matcher(editable.toString()).find()){
                    String upperString = editable.toString().toUpperCase();
                    int index = siteIdEditText.getSelectionStart();
                    siteIdEditText.setText(upperString);
                    siteIdEditText.setSelection(index);

                } else {
                    // An invalid value only shows an error on the field, and the listener never
                    // hears about it.
                    if(isSiteIdValid(siteIdEditText) && listener != null) {
                        listener.onSiteIdChanged(editable.toString());
                    }
                }
            }
        });
        addView(siteIdView);


        userIdView = new TwoItemHeightView(context, 0, enabled);
        userIdView.setSubTitleText(R.string.user_id);
        userIdView.setTitleColor(R.color.dt_black);
        userIdView.setContentDes(R.string.c_user_id);
        userIdEditText = userIdView.getEditText();
        userIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same uppercase-then-validate round trip as the site ID field.
                if(Pattern.compile("[a-z]").matcher(editable.toString()).find()){
                    String upperString = editable.toString().toUpperCase();
                    int index = userIdEditText.getSelectionStart();
                    userIdEditText.setText(upperString);
                    userIdEditText.setSelection(index);

                } else {
                    if(isUserIdValid(userIdEditText) && listener != null) {
                        listener.onUserIdChanged(editable.toString());
                    }
                }
            }
        });

        addView(userIdView);
    }

    /**
     * Sets or clears the field's error as a side effect, so each call updates what the user sees.
     */
    private boolean isSiteIdValid(TextView text) {
        if(StringUtil.isEmpty(text.getText().toString())){
            text.setError(getContext().getString(R.string.invalid_input));
            return false;
        }

        // Four letters or digits followed by four digits: "AB120001" passes and "ABCDEFGH" fails.
        // Lowercase is accepted here, but the watcher uppercases it before this runs.
        if(! Pattern.matches("^[A-Za-z0-9]{4}[0-9]{4}$", text.getText())) {
            text.setError(getContext().getString(R.string.invalid_input));
            return false;
        }
        text.setError(null);
        return true;
    }

    private boolean isUserIdValid(TextView text) {
        if(StringUtil.isEmpty(text.getText().toString())){
            text.setError(getContext().getString(R.string.invalid_input));
            return false;
        }

        // Exactly eight letters or digits; "AB12CD34" passes, and seven or nine characters fail.
        if(! Pattern.matches("^[A-Za-z0-9]{8}$", text.getText())) {
            text.setError(getContext().getString(R.string.invalid_input));
            return false;
        }
        text.setError(null);
        return true;
    }

    private void initData() {
        refresh();
    }

    @Override
    public void refresh() {
        // With no listener both fields keep their current contents.
        if(listener != null){
            siteIdView.setContent(listener.getSiteID());
            userIdView.setContent(listener.getUserID());
        }
    }

    public void setSiteIDTextColor(int color) {
        siteIdView.setTitleColor(color);
    }
    public void setUserIDTextColor(int color) {
        userIdView.setTitleColor(color);
    }
}
