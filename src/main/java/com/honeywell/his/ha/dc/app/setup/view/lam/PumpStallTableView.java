/*
 * Shows the temperature, pressure and time readings from a PumpStallData source as three read-only
 * rows. The rows stay empty until a caller runs refresh, and each refresh reads the source again.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

/**
 * 泵阻塞记录
 */
public class PumpStallTableView extends BaseLayout implements Refreshable {

    /**
     * Must be non-null before refresh, which calls it without a check.
     */
    private PumpStallData source;

    private TwoItemHeightView temperatureRow;
    private TwoItemHeightView pressureRow;
    private TwoItemHeightView timeRow;

    @Override
    public void refresh() {
        //设置阻塞时的温度
        List<String> temperatureTexts = new ArrayList<>();
        // Each row gets a label, the value as decimal text from String.valueOf, and the read-only
        // marker; for example, a temperature of -5 shows as "-5".
        temperatureTexts.add(context.getString(R.string.stall_temperature));
        temperatureTexts.add(String.valueOf(source.getTemperature()));
        temperatureTexts.add(getContext().getString(R.string.read_only));

        temperatureRow.setTexts(temperatureTexts);

        //设置阻塞时的压力
        List<String> pressureTexts = new ArrayList<>();
        pressureTexts.add(context.getString(R.string.stall_pressure));
        pressureTexts.add(String.valueOf(source.getPressure()));
        pressureTexts.add(getContext().getString(R.string.read_only));

        pressureRow.setTexts(pressureTexts);


        //阻塞时的里程表
        List<String> timeTexts = new ArrayList<>();
        timeTexts.add(context.getString(R.string.stall_time));
        timeTexts.add(String.valueOf(source.getTime()));
        timeTexts.add(getContext().getString(R.string.read_only));

        timeRow.setTexts(timeTexts);
    }

    /**
     * Adds the three rows, which refresh fills from source.
     */
    protected PumpStallTableView(Context context, PumpStallData source, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.source = source;
        // Rows are added in the order temperature, pressure, time, which is the order in which
        // they appear.
        addView(temperatureRow = new TwoItemHeightView(context, 0, enabled));
        addView(pressureRow = new TwoItemHeightView(context, 0, enabled));
        addView(timeRow = new TwoItemHeightView(context, 0, enabled));
    }


    /**
     * Temperature is a short while pressure and time are ints; refresh shows all three unscaled.
     */
    public interface PumpStallData {
        short getTemperature();

        int getPressure();

        int getTime();


    }
}
