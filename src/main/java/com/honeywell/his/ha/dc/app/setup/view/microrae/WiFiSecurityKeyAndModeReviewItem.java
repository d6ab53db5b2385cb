/*
 * A review row for WiFi security that shows the current mode and key in the summary part and a
 * pending mode and key in the change part. Tapping the change part's right text copies the pending
 * values into the current data object, redraws the summary, notifies the change listener and hides
 * the tapped view. Both key texts use a password input type, so the key is masked on screen. The
 * two SecurityModeData objects are held by reference, so accepting a change mutates the caller's
 * current object.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

public class WiFiSecurityKeyAndModeReviewItem extends ReviewItem {

    protected ChangeListener callback;
    private final SubTitleText pendingKeyText;
    private BaseLayout pendingKeyLayout;
    private BaseLayout securityKeyLayout;
    private SecurityModeData pendingData, currentData;
    /**
     * Reads the data fields at click time, so it works even though it is declared before the
     * constructor assigns them.
     */
    View.OnClickListener onRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            currentData.setMode(pendingData.getMode());
            currentData.setKey(pendingData.getKey());
            refreshValues();
            if (callback != null) {
                callback.onChanged();
            }
            // Only the tapped view is hidden; the pending key row stays on screen.
            view.setVisibility(View.GONE);
        }
    };

    public WiFiSecurityKeyAndModeReviewItem(Context context, SecurityModeData currentData, SecurityModeData pendingData, ChangeListener changeListener) {
        super(context, null, null);
        securityKeyLayout = new BaseLayout(context, 0, false, true, false, enabled);
        securityKeyLayout.setTitleColor(R.color.reviewGreenBorderColor);
		// The password input type makes this text view mask the current key.
		securityKeyLayout.getSubTitleDesText().setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
		securityKeyLayout.setPadding(horizontalPadding, 0, 0, 0);
		summaryLayout.addView(securityKeyLayout);
        pendingKeyLayout = new BaseLayout(context, 0, false, true, false, enabled);
        // The description needs an id before pendingKeyText can be placed RIGHT_OF it.
        pendingKeyLayout.getSubTitleDesText().setId(R.id.setup_subtitle_description_text);
        pendingKeyText = new SubTitleText(context, pendingKeyLayout.getTextSize());

		RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		updateParams.addRule(RelativeLayout.RIGHT_OF, pendingKeyLayout.getSubTitleDesText().getId());
		updateParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pendingKeyText.setTextColor(context.getResources().getColor(R.color.textColorDark));
		// Placed RIGHT_OF the description in the same title layout, so the pending key follows the
		// key label.
		pendingKeyLayout.getTitleRelativeLayout().addView(pendingKeyText, updateParams);
		pendingKeyText.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);

		pendingKeyLayout.getSubTitleDesText().setTextColor(getContext().getResources().getColor(R.color.review_line));
        pendingKeyLayout.setPadding(horizontalPadding, 0, 0, 0);
        changeLayout.addView(pendingKeyLayout);
        // The callback and data are assigned before initTexts, which reads both data objects.
        this.callback = changeListener;
        this.currentData = currentData;
        this.pendingData = pendingData;
        initTexts();
        // The click listener is attached last, after the data fields are set.
        changeLayout.getRightText().setOnClickListener(onRowClickListener);
    }
    private void initTexts() {
        summaryLayout.setSubTitleText(getContext().getString(R.string.securityMode) + ": ");
        securityKeyLayout.setSubTitleText(getContext().getString(R.string.securityKey) + ": ");
        pendingKeyLayout.setSubTitleText(R.string.reviewKeyHint);
        // INVISIBLE rather than GONE keeps the hint's space in the layout.
        pendingKeyLayout.getSubTitleText().setVisibility(View.INVISIBLE);
        // The pending mode is written only here; refreshValues updates only the current values.
        changeLayout.setSubTitleDesText(getContext().getString(R.string.securityMode) + ": " + pendingData.getMode());
        pendingKeyLayout.setSubTitleDesText(getContext().getString(R.string.securityKey) + ": ");
        pendingKeyText.setText(pendingData.getKey());
        refreshValues();
    }

    /**
     * Redraws only the summary values from currentData; the pending texts keep what initTexts set.
     */
    private void refreshValues() {
        summaryLayout.setSubTitleDesText(currentData.getMode());
        securityKeyLayout.setSubTitleDesText(currentData.getKey());
    }

    /**
     * A plain holder whose two fields stay null until set.
     */
    public static class SecurityModeData {
        private String mode;
        private String key;

        public String getKey() {
            return key;
        }

        public String getMode() {
            return mode;
        }
        public void setKey(String key) {
            this.key = key;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }
}
