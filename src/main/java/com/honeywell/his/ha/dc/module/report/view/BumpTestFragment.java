/*
 * Hands all rendering to CalibrationFragment.createReportView, so both tabs draw a report the same
 * way.
 */
package com.honeywell.his.ha.dc.module.report.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.his.ha.dc.framework.app.BaseFragment;

/**
 * The bump test tab of a report: shows the bump test certificate JSON that ReportDataActivity hands
 * over in the "json" argument.
 */
public class BumpTestFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments or a missing "json" entry give null, which renders as an empty page.
        return CalibrationFragment.createReportView(getActivity(), getArguments() == null ? null : getArguments().getString("json"));
    }
}
