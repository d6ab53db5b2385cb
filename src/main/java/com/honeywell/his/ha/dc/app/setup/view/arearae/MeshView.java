/*
 * Builds the mesh network settings section: a switch, the region as text, a numeric pan ID field
 * and a channel picker whose choices depend on the region. The callback is both source and sink.
 * The constructor reads the region from it to build the channel list, and refresh copies the
 * switch state, region, size and channel into the widgets. User edits of the switch, size and
 * channel go straight back to it. The callback must be non-null, since construction and refresh
 * call it unguarded. The channel list is fixed at construction, so a later region change does not
 * alter the choices.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MeshView extends BaseLayout implements Refreshable {
    /**
     * Set in the constructor before initLayout, which builds every child with it.
     */
    private Context context;
    private BlackBorderEditText regionEditText;
    private TwoItemHeightView sizeView;
    private BaseLayout frequencyLayout;
    private MeshCallback callback;
    /**
     * Filled once in initLayout from the region; an unknown region leaves it empty, giving the
     * spinner no choices.
     */
    private List<String> channelOptions;
    private SpinnerEditText channelSpinner;

    public MeshView(Context context, MeshCallback callback, int color, boolean enabled) {
        super(context, color, true, enabled);
        setSubTitleText(R.string.mesh);
        this.context = context;
        this.callback = callback;
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every switch change goes to the callback without a null check.
                callback.onCheckedChanged(isChecked);
            }
        });
        initLayout();
        initData();
    }

    private void initLayout() {
        // The region row has its title area stretched to full width so the region text can be
        // centered in it.
        frequencyLayout = new BaseLayout(context, 0, false, false, false, enabled);
        frequencyLayout.setSubTitleText(R.string.region);
        frequencyLayout.setTitleColor(R.color.text_dark);
        regionEditText = new BlackBorderEditText(context);
        ViewGroup.LayoutParams tagParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) tagParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        regionEditText.setForceDisable(false);
        RelativeLayout relativeLayout = frequencyLayout.getTitleRelativeLayout();
        ((LinearLayout.LayoutParams) relativeLayout.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
        frequencyLayout.getTitleRelativeLayout().addView(regionEditText, (RelativeLayout.LayoutParams) tagParams);
        this.addView(frequencyLayout);

        sizeView = new TwoItemHeightView(context, 0, enabled);
        sizeView.setSubTitleText(R.string.pan_id);
        sizeView.setTitleColor(R.color.text_dark);
        // The keyboard offers only digits, but the text is still range-checked in sizeWatcher
        // before it reaches the callback.
        sizeView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // sizeWatcher is a field initializer, which Java runs right after the superclass
        // constructor, so it already exists when this line registers it.
        sizeView.getEditText().addTextChangedListener(sizeWatcher);
        this.addView(sizeView);

        BaseLayout channelLayout = new BaseLayout(context, 0, false, false, false, enabled);
        RelativeLayout channelTitleLayout = channelLayout.getTitleRelativeLayout();
        // The channel title row is twice rowHeight, making room for the description placed below
        // the subtitle.
        channelTitleLayout.getLayoutParams().height = rowHeight * 2;
        channelLayout.setTitleColor(R.color.text_dark);
        channelLayout.setSubTitleText(R.string.channel);
        channelLayout.getTitleRelativeLayout().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        channelSpinner = new SpinnerEditText(context);
        channelOptions = new ArrayList<String>();
        // 868MHZ Channel 0; 915Mhz Channel 1-10; 2.4GHz Channel 11-26
        String region = this.callback.getRegion();
        // The region is matched with exact, case-sensitive strings.
        if ("868EU".equals(region)) {
            channelOptions.add(String.valueOf(0));
        } else if ("915NA".equals(region)) {
            for (int i = 1; i <= 10; i++) {
                channelOptions.add(String.valueOf(i));
            }
        } else if ("2400ISM".equals(region)) {
            for (int i = 11; i <= 26; i++) {
                channelOptions.add(String.valueOf(i));
            }
        }


        channelSpinner.setItems(channelOptions);
        channelSpinner.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable et) {
                // Each edit of the channel text that parses as an int is forwarded.
                try {
                    callback.onChannelChanged(Integer.valueOf(et.toString()));
                } catch (java.lang.NumberFormatException e) {
                    // Empty or non-numeric text is not forwarded.
                }
            }
        });
        // The spinner is layoutWidth wide and rowHeight tall after subtracting a verticalInset
        // margin above and below.
        ViewGroup.LayoutParams channelSpinnerParams = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - 2 * verticalInset);
        ((RelativeLayout.LayoutParams) channelSpinnerParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout.LayoutParams) channelSpinnerParams).setMargins(0, verticalInset, 0, verticalInset);
        channelLayout.getTitleRelativeLayout().addView(channelSpinner, (RelativeLayout.LayoutParams) channelSpinnerParams);

        // Holds a description under the channel subtitle; it is given no text here.
        ForceEnableTextView contentDesTextView = new ForceEnableTextView(context);
        contentDesTextView.setPadding(marginStart, 0, 0, 0);
        contentDesTextView.setTextSize(DensityUtil.px2sp(context, context.getResources().getDimensionPixelOffset(R.dimen.content_description_text_size)));
        RelativeLayout.LayoutParams contentDesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The subtitle needs an id for RelativeLayout.BELOW to place the description under it;
        // without one the rule has no anchor.
        channelLayout.getSubTitleText().setId(R.id.setup_subtitle_text);
        contentDesParams.addRule(RelativeLayout.BELOW, channelLayout.getSubTitleText().getId());

        channelLayout.getTitleRelativeLayout().addView(contentDesTextView, contentDesParams);

        this.addView(channelLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns true and clears the error only for an integer within min..max inclusive; empty,
     * out-of-range or non-numeric text sets the invalid input error and returns false.
     */
    private boolean checkSize(TextView editText, int min, int max) {
        String content = editText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            editText.setError(this.getContext().getString(R.string.invalid_input));
            return false;
        }

        try {

            int value = Integer.valueOf(content);
            if ((value >= min) && (value <= max)) {
                editText.setError(null);
                return true;
            }

            editText.setError(this.getContext().getString(R.string.invalid_input));
            return false;
        } catch (java.lang.NumberFormatException e) {
            editText.setError(this.getContext().getString(R.string.invalid_input));
            return false;
        }

    }

    /**
     * Forwards the pan ID size only for 1 to 999: 999 is sent, while 0 or 1000 shows an error and
     * nothing is sent.
     */
    TextWatcher sizeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable et) {
            if (checkSize(sizeView.getEditText(), 1, 999)) {
                // et holds the same text that checkSize just parsed, so this valueOf cannot fail
                // here.
                callback.onSizeChanged(Integer.valueOf(et.toString()));
            }
        }
    };

    private void initData() {
        refresh();
    }

    @Override
    public void refresh() {
        // Each call re-reads every value from the callback, so the view shows whatever the
        // callback holds at that moment.
        this.setChecked(callback.isChecked());

        String region = callback.getRegion();
        regionEditText.setText(region);

        sizeView.setContent(String.valueOf(callback.getSize()));
        sizeView.setContentDes(R.string.mesh_size_description);
        // set channel
        String channel = String.valueOf(callback.getChannel());
        channelSpinner.setText(channel);
        channelSpinner.getSpinner().setSelection(channelOptions.indexOf(channel));
    }

    /**
     * Supplies the state refresh shows and receives user edits: the switch on each change, the
     * size only after checkSize passes, and the channel whenever its text parses as an int.
     */
    public interface MeshCallback {
        boolean isChecked();

        void onCheckedChanged(boolean checked);

        int getChannel();

        int getSize();

        void onSizeChanged(int size);

        void onChannelChanged(int cha);

        String getRegion();
    }
}
