/*
 * Builds a vertical settings section, titled with the display string, that stacks three child
 * editors in a fixed order: contrast, alarm information and comfort beep. Each child gets its own
 * callback, the section colour and the inherited enabled flag. The constructor stores the
 * callbacks, creates the children, then calls refresh. refresh resets the subtitle and asks every
 * child to refresh itself, so any later refresh call re-reads all three children.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ComfortBeepView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LCDContrastView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class DisplayView  extends BaseLayout implements Refreshable {

    private LCDContrastView.ContrastCallback contrastListener;
    private AlarmInformationView.AlarmInformationCallback alarmListener;
    private ComfortBeepView.BeepListener beepListener;
    protected LCDContrastView lcdContrastView;
    protected AreaRaeAlarmInformationView alarmInformationView;
    protected ComfortBeepView comfortBeepView;
    public DisplayView(Context context, LCDContrastView.ContrastCallback contrastListener,
                       AlarmInformationView.AlarmInformationCallback alarmListener,
                       ComfortBeepView.BeepListener beepListener, int color, boolean showSwitch) {
        super(context, color, false, showSwitch);
        setBackgroundColor(color);
        setOrientation(LinearLayout.VERTICAL);

        // The three callbacks must be stored before initChildViews runs, because the children are
        // built from these fields; assigning them afterwards would hand null to every child.
        this.contrastListener = contrastListener;
        this.alarmListener = alarmListener;
        this.beepListener = beepListener;
        initChildViews(color);
        initLayout();
    }

    /**
     * Children are added in creation order, so this order fixes their top-to-bottom order in the
     * vertical layout.
     */
    private void initChildViews(int color) {
        setSubTitleText(context.getString(R.string.display));
        lcdContrastView = new LCDContrastView(context, contrastListener, color,enabled);

        lcdContrastView.setTitleColor(R.color.text_dark);
        this.addView(lcdContrastView);

        alarmInformationView = new AreaRaeAlarmInformationView(context, alarmListener, color,enabled);
        alarmInformationView.setTitleColor(R.color.text_dark);
        this.addView(alarmInformationView);

        comfortBeepView = new ComfortBeepView(context, beepListener, color,enabled);
        comfortBeepView.setTitleColor(R.color.text_dark);
        this.addView(comfortBeepView);
    }

    private void initLayout() {
        refresh();
    }

    @Override
    public void refresh() {
        this.setSubTitleText(context.getString(R.string.display));
        lcdContrastView.refresh();
        alarmInformationView.refresh();
        comfortBeepView.refresh();
    }
}
