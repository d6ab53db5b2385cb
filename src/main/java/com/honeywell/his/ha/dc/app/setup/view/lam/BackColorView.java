/*
 * Shows a background-color title above a radio group whose labels come from
 * ColorListener.getNames. A choice is sent to onColorChanged, and refresh reselects the entry at
 * getSelected. With a null listener no radio is built and refresh does nothing.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.List;

public class BackColorView extends BaseLayout implements Refreshable{

    private ColorListener colorSource;
    private RadioButtonLayout radioLayout;

    public BackColorView(Context context, ColorListener colorSource,int color, boolean enabled) {
        // No switch, no description and no right text, only the title.
        super(context, color, false, false, false, enabled);
        this.colorSource = colorSource;

        buildRadio();
        // Repeats the selection buildRadio already set; both run while the object is being built.
        refreshSelection();

        setSubTitleText(R.string.lam_background_color);
    }

    private void buildRadio(){
        // With a null listener, radioLayout stays null. refreshSelection's matching check keeps it
        // from being dereferenced.
        if (colorSource != null){

            radioLayout = new RadioButtonLayout(context, colorSource.getNames(),enabled);

            radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onSelectionChanged(int viewIndex, int value) {
                    colorSource.onColorChanged(value);
                }

                @Override
                public void onNothingSelected() {

                }
            });

            radioLayout.setRadioSelectIndex(colorSource.getSelected());
            addView(radioLayout);
        }

    }
    private void refreshSelection(){
        if (colorSource != null){
            radioLayout.setRadioSelectIndex(colorSource.getSelected());

        }
    }

    @Override
    public void refresh() {
        refreshSelection();
    }

    public interface ColorListener {
        void onColorChanged(int value);
        /**
         * Labels are shown in list order. getSelected must return a position within that list.
         */
        List<String> getNames();
        int getSelected();
    }
}
