/*
 * Shows one measurement in a MeasureItemDetailLayout inside a scrolling container with two action
 * buttons, and forwards lifecycle calls and inspector, site and name values to that layout.
 * bindMeasurement stores the measurement, sets the edit flag and picks the button labels. The
 * secondary button notifies the host, then saves. In edit mode it first commits the inputs; in
 * both modes it requests a snapshot from a new thread, and once the snapshot callback fires it
 * inserts the measurement through MeasurementReportDao and reports onSaved. The scroll view's
 * touch callback intercepts moves of more than 3 px whose current point lies in the comments area.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MeasurementNameView
        extends FrameLayout {
    private TextView primaryButton;

    private View.OnClickListener primaryClickListener;

    private TextView secondaryButton;

    private View.OnClickListener secondaryClickListener;

    private MyScrollView scrollView;

    private MeasureItemDetailLayout detailLayout;

    private OnMeasurementNameActionListener listener;

    private MeasureTable measurement;

    private Context context;

    /**
     * Set by bindMeasurement. It chooses the save path and the button labels, and is passed back
     * in onSaved.
     */
    private boolean editMode;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the drag threshold.
     */
    private float touchDownX;

    private float touchDownY;

    private ImageView photoView;

    /**
     * Passes false to the layout's other-value setter, commits the typed inputs, then saves. The
     * insert and onSaved run inside the snapshot callback, so they happen only after takeSnapshot
     * calls back.
     */
    private void saveInEditMode() {
        setOtherValueToMeasureTableData(false);
        this.detailLayout.saveInputs();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                MeasurementNameView.this.detailLayout.takeSnapshot(new MeasureItemDetailLayout.SnapshotCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        (new MeasurementReportDao(MCSApplication.getInstance())).insertMeasurement(MeasurementNameView.this.measurement);
                        if (MeasurementNameView.this.listener != null) {
                            MeasurementNameView.this.listener.onSaved(MeasurementNameView.this.editMode);
                        }
                    }
                });
            }
        })).start();
    }

    /**
     * Same as saveInEditMode, but passes true and skips saveInputs; the insert goes through
     * saveToDatabase.
     */
    private void saveInViewMode() {
        setOtherValueToMeasureTableData(true);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                MeasurementNameView.this.detailLayout.takeSnapshot(new MeasureItemDetailLayout.SnapshotCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        MeasurementNameView.this.saveToDatabase();
                        if (MeasurementNameView.this.listener != null) {
                            MeasurementNameView.this.listener.onSaved(MeasurementNameView.this.editMode);
                        }
                    }
                });
            }
        })).start();
    }

    private void initViews() {
        View.inflate(this.context, R.layout.view_measurement_name, this);
        this.scrollView = (MyScrollView)findViewById(R.id.measurement_name_scroll);
        this.scrollView.setMyScrollViewCallback(new MyScrollView.ScrollTouchCallback() {
            @Override
            public boolean intercept(MotionEvent event) {
                // Returns true only for a move that has left the down point by more than 3 px on
                // either axis and whose current point lies inside the comments area. For example,
                // with a down at (100, 200), a move to (102, 203) stays within 3 px and is not
                // intercepted, while a move to (100, 210) is checked against the comments area.
                // Every other action returns false.
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_MOVE)
                        return false;
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // small movements are not treated as a drag
                    if (Math.abs(MeasurementNameView.this.touchDownX - rawX) <= 3.0F && Math.abs(MeasurementNameView.this.touchDownY - rawY) <= 3.0F)
                        return false;
                    if (MeasurementNameView.this.detailLayout.isPointInComments(rawX, rawY)) {
                        return true;
                    }
                } else {
                    MeasurementNameView.this.touchDownX = event.getRawX();
                    MeasurementNameView.this.touchDownY = event.getRawY();
                    return false;
                }
                return false;
            }
        });
        this.primaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MeasurementNameView.this.listener != null) {
                    // Only asks the host to flip the mode. This view's own editMode changes when
                    // bindMeasurement is called again.
                    MeasurementNameView.this.listener.onEditModeChanged(!MeasurementNameView.this.editMode);
                }
            }
        };
        this.secondaryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is told before saving starts, whichever save path follows.
                if (MeasurementNameView.this.listener != null)
                    MeasurementNameView.this.listener.onPhotoRequested();
                if (MeasurementNameView.this.editMode) {
                    MeasurementNameView.this.saveInEditMode();
                    return;
                }
                MeasurementNameView.this.saveInViewMode();
            }
        };
        this.primaryButton = (TextView)findViewById(R.id.measurement_name_primary_button);
        this.primaryButton.setOnClickListener(this.primaryClickListener);
        this.secondaryButton = (TextView)findViewById(R.id.measurement_name_secondary_button);
        this.secondaryButton.setOnClickListener(this.secondaryClickListener);
        this.photoView = (ImageView)findViewById(R.id.measurement_name_photo);
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview hides it; onPhotoSelected shows it again.
                MeasurementNameView.this.photoView.setVisibility(View.GONE);
            }
        });
    }

    private void saveToDatabase() {
        (new MeasurementReportDao(MCSApplication.getInstance())).insertMeasurement(this.measurement);
    }

    private void setOtherValueToMeasureTableData(boolean value) {
        this.detailLayout.setOtherValueToMeasureTableData(value);
    }

    public String getInspector() {
        return this.detailLayout.getInspector();
    }

    /**
     * Returns an empty string when no measurement is held.
     */
    public String getMeasureTableDbModelName() {
        MeasureTable measureTable = this.measurement;
        if (measureTable != null)
            return measureTable.getName();
        return "";
    }

    public String getSideId() {
        return this.detailLayout.getSideId();
    }

    public void setPhoto(Uri uri) {
        this.detailLayout.addPhoto(uri);
    }

    public void onDestroy() {
        this.detailLayout.onDestroy();
    }

    public void onPause() {
        this.detailLayout.onPause();
    }

    public void onResume() {
        this.detailLayout.onResume();
    }

    public void restoreState(Bundle bundle) {
        this.detailLayout.onCreate(bundle);
    }

    public void setInspector(String inspector) {
        this.detailLayout.setInspector(inspector);
    }

    public void setMeasurementName(String measurementName) {
        this.detailLayout.setMeasurementName(measurementName);
    }

    public void setSideId(String sideId) {
        this.detailLayout.setSideId(sideId);
    }

    public void refresh() {
        this.detailLayout.recycleCharts();
    }

    /**
     * editable true labels the buttons update and cancel; false labels them save and discard.
     */
    public void bindMeasurement(MeasureTable measureTable, boolean editable) {
        this.measurement = measureTable;
        this.detailLayout.setData(measureTable, editable);
        this.editMode = editable;
        String secondaryText;
        if (editable) {
            secondaryText = this.context.getResources().getString(R.string.update);
        } else {
            secondaryText = this.context.getResources().getString(R.string.save);
        }
        this.secondaryButton.setText(secondaryText);
        String primaryText;
        if (this.editMode) {
            primaryText = this.context.getResources().getString(R.string.cancel_button);
        } else {
            primaryText = this.context.getResources().getString(R.string.discard);
        }
        this.primaryButton.setText(primaryText);
    }

    /**
     * initViews must run before detailLayout is looked up, because it inflates the layout. The
     * touch and click callbacks set up there read detailLayout only when they fire. bind hands the
     * host listener to the detail layout, and its photo callback shows the picked image in
     * photoView through ImageLoader.
     */
    public MeasurementNameView(Context context, OnMeasurementNameActionListener listener, MeasureTable measureTable) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        this.detailLayout = (MeasureItemDetailLayout)findViewById(R.id.measurement_detail_layout);
        this.measurement = measureTable;
        this.detailLayout.bind(listener, measureTable, new MeasureItemDetailLayout.PhotoSelectListener() {
            @Override
            public void onPhotoSelected(Uri uri) {
                MeasurementNameView.this.photoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(String.valueOf(uri), MeasurementNameView.this.photoView);
            }
        });
    }

    /**
     * Only onEditModeChanged, onPhotoRequested and onSaved are called in this view; the listener
     * is also handed to the detail layout in bind.
     */
    public static interface OnMeasurementNameActionListener {
        void onTakePhoto();

        void onSelectSiteId();

        void onEditModeChanged(boolean editMode);

        void onSelectInspector();

        void onPickPhoto();

        void onPhotoRequested();

        void onSaved(boolean editMode);
    }
}
