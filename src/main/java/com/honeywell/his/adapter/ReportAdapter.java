/*
 * Lists calibration records as report rows, each showing a formatted final time, a status icon and
 * a colored result label. Each holder passes taps to its own OnReportItemClickListener, and the
 * adapter's implementation of that listener hands the row index on to the OnReportClickListener
 * given at construction. The constructor fills the adapter's own list through setReports, which
 * copies the records in.
 */
package com.honeywell.his.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    private Context context;
    private OnReportClickListener listener;
    private List<CalibrationRecord> reports = new ArrayList();

    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener clickListener;
        private OnReportItemClickListener listener;
        /**
         * Row index from the latest bind; this is the value reported on click.
         */
        private int position;
        private TextView resultText;
        private TextView timeText;
        private ImageView statusIcon;

        public interface OnReportItemClickListener {
            void onItemClicked(int position);
        }

        public ReportViewHolder(View view, OnReportItemClickListener onReportItemClickListener) {
            super(view);
            this.listener = onReportItemClickListener;
            bindClickListener();
            bindViews(view);
            // clickListener is created by bindClickListener above, so that call has to come first
            // or a null handler would be attached.
            view.setOnClickListener(this.clickListener);
        }

        private void bindClickListener() {
            this.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no holder listener, taps do nothing.
                    if (ReportViewHolder.this.listener != null) {
                        ReportViewHolder.this.listener.onItemClicked(ReportViewHolder.this.position);
                    }
                }
            };
        }

        private void bindViews(View view) {
            this.timeText = (TextView) view.findViewById(R.id.report_time);
            this.statusIcon = (ImageView) view.findViewById(R.id.report_icon);
            this.resultText = (TextView) view.findViewById(R.id.report_result);
            ImageView pointerView = (ImageView) view.findViewById(R.id.report_pointer);
        }
    }

    public interface OnReportClickListener {
        void onReportClicked(int position);
    }

    /**
     * Replaces the contents; a null list leaves the adapter empty.
     */
    public void setReports(List<CalibrationRecord> list) {
        this.reports.clear();
        if (list != null) {
            this.reports.addAll(list);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.reports.size();
    }

    public ReportAdapter(Context context, List<CalibrationRecord> list, OnReportClickListener onReportClickListener) {
        this.context = context;
        this.listener = onReportClickListener;
        setReports(list);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ReportViewHolder reportViewHolder, int position) {
        CalibrationRecord calibrationRecord = this.reports.get(position);
        reportViewHolder.position = position;
        reportViewHolder.timeText.setText(DateUtils.format("MMM/dd/yyyy HH:mm:ss", calibrationRecord.getFinalTime()));
        // The icon keeps its space but is hidden when the report time is empty.
        reportViewHolder.statusIcon.setVisibility(StringUtil.isEmpty(calibrationRecord.getReportTime()) ? View.INVISIBLE : View.VISIBLE);
        String resultLabel = "";
        int finalResult = calibrationRecord.getFinalResult();
        // Any result other than 1, 2 or 3 keeps color 0 and an empty label, so such rows show no
        // result text.
        int color = 0;
        // 1 = finished, 2 = failed, 3 = paused
        if (finalResult != 1) {
            // A failed result (2) uses the same calibration_pause color as a paused one (3); only
            // the label differs.
            if (finalResult != 2) {
                if (finalResult == 3) {
                    color = this.context.getResources().getColor(R.color.calibration_pause);
                    resultLabel = this.context.getString(R.string.REPORT_PAUSED);
                }
            } else {
                color = this.context.getResources().getColor(R.color.calibration_pause);
                resultLabel = this.context.getString(R.string.NOTE_FOR_REPORT_FAILED);
            }
        } else {
            color = this.context.getResources().getColor(R.color.calibration_finish);
            resultLabel = this.context.getString(R.string.NOTE_FOR_REPORT_SUCCESSED);
        }
        reportViewHolder.resultText.setText(resultLabel);
        reportViewHolder.resultText.setTextColor(color);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ReportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each holder gets a fresh callback that passes the index on only when an adapter listener
        // exists.
        return new ReportViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_dc_report, viewGroup, false), new ReportViewHolder.OnReportItemClickListener() {
            @Override
            public void onItemClicked(int clickedPosition) {
                if (ReportAdapter.this.listener != null) {
                    ReportAdapter.this.listener.onReportClicked(clickedPosition);
                }
            }
        });
    }
}
