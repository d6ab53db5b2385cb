package com.honeywell.his.ha.dc.app.setup.view.lam;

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

    private PumpStallData source;

    private TwoItemHeightView temperatureRow;
    private TwoItemHeightView pressureRow;
    private TwoItemHeightView timeRow;

    @Override
    public void refresh() {
        //设置阻塞时的温度
        List<String> texts1 = new ArrayList<>();
        texts1.add(context.getString(R.string.stall_temperature));
        // Values are shown with String.valueOf, unscaled, and all three rows share the same
        // trailing string.
        texts1.add(String.valueOf(source.getTemperature()));
        texts1.add(getContext().getString(R.string.read_only));

        temperatureRow.setTexts(texts1);

        //设置阻塞时的压力
        List<String> texts2 = new ArrayList<>();
        texts2.add(context.getString(R.string.stall_pressure));
        texts2.add(String.valueOf(source.getPressure()));
        texts2.add(getContext().getString(R.string.read_only));

        pressureRow.setTexts(texts2);


        //阻塞时的里程表
        List<String> texts3 = new ArrayList<>();
        texts3.add(context.getString(R.string.stall_time));
        texts3.add(String.valueOf(source.getTime()));
        texts3.add(getContext().getString(R.string.read_only));

        timeRow.setTexts(texts3);
    }

    /**
     * Passes a null context, color 0 and both flags false to the base layout.
     */
    protected PumpStallTableView() {
        super(null, 0, false, false);
    }


    public interface PumpStallData {
        short getTemperature();

        int getPressure();

        int getTime();


    }
}
