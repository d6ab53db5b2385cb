package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.arearae.MeshView;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The view for setup of LAM Mesh option and mesh items and output interval.
 */

public class LAMMeshView extends BaseLayout implements Refreshable {
    /**
     * Whether should show first option
     */
    private boolean showOptionRadio = true;

    /**
     * The callback for setting MeshOption
     */
    private MeshView.MeshCallback meshListener;

    /**
     * The mesh list with options
     */
    private MeshView meshView;

    /**
     * Mesh option selection
     */
    private RadioButtonLayout optionRadio;

    /**
     * Mesh items
     */
    private RadioButtonLayout itemRadio;

    /**
     * The interval input with selectable values
     */
    private SpinnerEditText intervalSpinner;

    /**
     * Selectable options for the interval
     */
    private List<String> intervalOptions;

    /**
     * The callback for getting and setting mesh option, interval and mesh items
     */
    public interface MeshCallback {
        /**
         * Get the first option
         *
         * @return true for the first option, false for the second.
         */
        public boolean isFirstOption();

        /**
         * Called by radio when the option is changed. The callback will save the option.
         *
         * @param isFirstOption true for the first option, false for the second.
         */
        public void setFirstOption(boolean isFirstOption);

        /**
         * The interval for the callback to get
         *
         * @return The interval
         */
        public int getInterval();

        /**
         * The interval for the callback to set
         *
         * @param interval The interval
         */
        public void setInterval(int interval);


        /**
         * The mesh item list that requires by callback
         *
         * @return The list of mesh item, including id and names
         */
        public List<MeshItem> getMeshItems();

        /**
         * Get the selection index for mesh items for datas
         *
         * @return The index in 0, 1, 2... and so on
         */
        public int getSelectedItem();

        /**
         * Set the selection index for mesh items for datas
         *
         * @param index The index in 0, 1, 2... and so on
         */
        public void setSelectedItem(int index);
    }

    /**
     * The class indicates a mesh item
     */
    public static class MeshItem {
        /**
         * The id of the mesh item
         */
        private int id;

        /**
         * The name of the mesh item
         */
        private String name;

        /**
         * Get the Id of mesh item
         *
         * @return The id
         */
        public int getId() {
            return id;
        }

        /**
         * GEt the Name of mesh item
         *
         * @return The name
         */
        public String getName() {
            return name;
        }

        /**
         * Set the id of mesh item
         *
         * @param id The id
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * Set the name of mesh item
         *
         * @param name The name
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The callback for getting and setting mesh items for a selectable list.
     */
    private MeshCallback meshCallback;

    /**
     * The constructor of class
     *
     * @param context         The context of parent
     * @param meshListener    The listener for changing setting mesh option list
     * @param meshCallback    The listener for getting and setting interval, option and mesh items
     * @param color           The background color
     * @param isEnabled       Whether the view is enabled
     * @param showOptionRadio Whether the option radio is shown
     */
    public LAMMeshView(Context context, MeshView.MeshCallback meshListener, MeshCallback meshCallback, int color,
                       boolean isEnabled, boolean showOptionRadio) {
        super(context, color, false, isEnabled);
        this.meshListener = meshListener;
        this.meshCallback = meshCallback;
        this.setSubTitleText(R.string.mesh);
        // This must be set before initViews, which decides from it whether optionRadio is created
        // at all.
        this.showOptionRadio = showOptionRadio;
        initViews(color);
        // refresh() runs after initViews, because it reads meshView, itemRadio and
        // intervalSpinner.
        refresh();
    }

    /**
     * Initialize this view.
     */
    private void initViews(int color) {
        // mesh list with options
        meshView = new MeshView(context, meshListener, color, enabled);
        meshView.setTitleColor(R.color.text_dark);
        this.addView(meshView);

        BaseLayout intervalLayout = new BaseLayout(context, 0, false, false, false, enabled);
        // The title row is made twice the small height so the spinner and the unit text below the
        // subtitle both fit.
        intervalLayout.getTitleRelativeLayout().getLayoutParams().height = this.rowHeight * 2;
        intervalLayout.setTitleColor(R.color.text_dark);
        intervalLayout.setSubTitleText(R.string.interval);
        intervalLayout.getTitleRelativeLayout().getLayoutParams().width = LayoutParams.MATCH_PARENT;

        // start interval
        intervalSpinner = new SpinnerEditText(context);
        // These five values are only suggestions. A typed number outside the list is still
        // accepted by the watcher.
        intervalOptions = new ArrayList<>();
        intervalOptions.add(String.valueOf(10));
        intervalOptions.add(String.valueOf(30));
        intervalOptions.add(String.valueOf(60));
        intervalOptions.add(String.valueOf(120));
        intervalOptions.add(String.valueOf(240));
        intervalSpinner.setItems(intervalOptions);
        intervalSpinner.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that parses as an int is saved with no range check. Empty text,
                // non-numeric text, or digits beyond int range throw and are dropped, so the last
                // saved interval stays.
                try {
                    meshCallback.setInterval(Integer.valueOf(s.toString()));
                } catch (NumberFormatException e) {
                    // empty or incomplete input is not saved
                }
            }
        });
        // The height is rowHeight minus two verticalInset, and the margins below add one
        // verticalInset above and below. With rowHeight 100 and verticalInset 20, that gives 60 + 20
        // + 20 = 100.
        RelativeLayout.LayoutParams intervalLayoutParams = new RelativeLayout.LayoutParams(
                layoutWidth, rowHeight - verticalInset * 2);
        intervalLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        intervalLayoutParams.setMargins(0, verticalInset, 0, verticalInset);
        intervalLayout.getTitleRelativeLayout().addView(intervalSpinner, intervalLayoutParams);

        TextView unitTextView = new ForceEnableTextView(context);
        unitTextView.setPadding(this.marginStart, 0, 0, 0);
        RelativeLayout.LayoutParams unitLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The subtitle needs an explicit id before addRule reads getId(), or the BELOW rule cannot
        // anchor the unit text.
        intervalLayout.getSubTitleText().setId(R.id.setup_subtitle_text);
        unitLayoutParams.addRule(RelativeLayout.BELOW, intervalLayout.getSubTitleText().getId());

        unitTextView.setText(R.string.unit_seconds);
        intervalLayout.getTitleRelativeLayout().addView(unitTextView, unitLayoutParams);
        this.addView(intervalLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // mesh options
        if (showOptionRadio) {
            BaseLayout optionLayout = new BaseLayout(context, 0, false, false, false, enabled);
            optionLayout.setSubTitleText(R.string.mesh_off_network_alarm);
            optionLayout.setTitleColor(R.color.text_dark);
            List<String> meshOptions = new ArrayList<>();
            meshOptions.add(context.getString(R.string.mesh_option_on));
            meshOptions.add(context.getString(R.string.mesh_option_off));
            optionRadio = new RadioButtonLayout(context, meshOptions, enabled);
            optionRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onSelectionChanged(int position, int value) {
                    // Value 0 is taken as the first option; any other value is taken as the
                    // second.
                    meshCallback.setFirstOption(value == 0);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            optionLayout.addView(optionRadio);
            this.addView(optionLayout);
        }

        // mesh items
        BaseLayout modeBaseLayout = new BaseLayout(context, 0, false, false, false, enabled);
        modeBaseLayout.setSubTitleText(R.string.mesh_mode);
        modeBaseLayout.setTitleColor(R.color.text_dark);
        List<ValueEntry> modeArray = new ArrayList<>();
        // A null callback or null item list gives an empty modeArray, so the item radio is built
        // with no choices.
        if (this.meshCallback != null) {
            List<MeshItem> meshItems = this.meshCallback.getMeshItems();
            if (meshItems != null) {
                for (int i = 0; i < meshItems.size(); i++) {
                    MeshItem meshItem = meshItems.get(i);
                    ValueEntry valueEntry = new ValueEntry();
                    valueEntry.setCode(meshItem.getId());
                    valueEntry.setName(meshItem.getName());
                    // Every entry is marked selected. The current item is chosen later by
                    // setRadioSelectIndex in refresh().
                    valueEntry.setSelected(true);
                    modeArray.add(valueEntry);
                }
            }
        }
        itemRadio = new RadioButtonLayout(context, modeArray, enabled, 4);
        itemRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int position, int value) {
                if (meshCallback != null) {
                    meshCallback.setSelectedItem(value);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        modeBaseLayout.addView(itemRadio);
        this.addView(modeBaseLayout);
    }

    /**
     * Refresh this view.
     */
    @Override
    public void refresh() {
        meshView.refresh();
        if (this.meshCallback != null) {
            if (optionRadio != null) {
                optionRadio.setRadioSelectIndex(this.meshCallback.isFirstOption() ? 0 : 1);
            }
            // The stored selection is used directly as the radio index.
            itemRadio.setRadioSelectIndex(this.meshCallback.getSelectedItem());
            String interval = String.valueOf(this.meshCallback.getInterval());
            intervalSpinner.setText(interval);
            // indexOf returns -1 when the interval is not one of the five options. For example, 45
            // shows "45" in the text with index -1.
            intervalSpinner.getSpinner().setSelection(intervalOptions.indexOf(interval));
        }
    }

}
