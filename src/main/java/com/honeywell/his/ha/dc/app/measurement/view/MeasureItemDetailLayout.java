/*
 * Shows one measurement record as a detail screen: device type and serial, per-sensor info rows,
 * either reading rows or sampling charts, a photo grid, inspector, site and comment fields, and a
 * Google map marking the capture location. bind hands over the host listeners and the record and
 * attaches the map, and setData fills the fields and rebuilds the record-dependent views through
 * refreshData. The host forwards onResume, onPause and onDestroy so that event-bus registration,
 * location tracking and the MapView lifecycle follow the screen. Location events and map taps both
 * go through setLocation, which writes coordinates into the record and redraws the marker. Screen
 * edits stay in the views until saveInputs or setOtherValueToMeasureTableData copies them into the
 * record, and captureSnapshot stores a saved map image path there.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.app.measurement.view.subview.BWSoloSamplingViewDetailLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.BWUltraSamplingViewInDetailLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.BaseInforItemLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.BaseSamplingViewInDetailLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.MultiraeSamplingViewInDetailLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.RaccoonSamplingViewInDetailLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.ReadingItemLayout;
import com.honeywell.his.ha.dc.app.measurement.view.subview.ThreegpidSamplingViewInDetailLayout;
import com.honeywell.his.ha.dc.location.LocationFacade;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.ScreenUtil;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.l.adapter.PhotoAdapter;
import com.honeywell.his.ha.dc.c.l.location.LocationHolder;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.database.InspectorDao;
import com.honeywell.his.ha.dc.framework.database.SiteIdDao;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeasureItemDetailLayout extends FrameLayout {
    private Context context;
    /**
     * Copied from the record's time in setData, and written into the record's capture time only
     * when setOtherValueToMeasureTableData is called with true.
     */
    private long captureTime = 0;
    private MeasureTable measureRecord;
    /**
     * Rebuilt on each refreshData as a model-specific view, chosen by checking the record's model
     * name.
     */
    private BaseSamplingViewInDetailLayout samplingView;
    private View.OnClickListener addPhotoClickListener;
    private View.OnClickListener takePhotoClickListener;
    private View.OnClickListener toggleDetailsClickListener;
    private View.OnClickListener locationClickListener;
    private View.OnClickListener mapClickListener;
    private TextView titleText;
    private TextView timeText;
    private FrameLayout mapContainer;
    private MapView mapView;
    private GoogleMap googleMap;
    private LinearLayout emptyPhotoLayout;
    private LinearLayout chartContainer;
    private ImageView addPhotoButton;
    private ImageView takePhotoButton;
    private ImageView locationButton;
    private ImageView shareButton;
    private ImageView addPhotoIcon;
    private ImageView takePhotoIcon;
    private TextView inspectorText;
    private TextView siteIdText;
    private EditText commentsEdit;
    private RecyclerView photoList;
    /**
     * Host callbacks for picking a photo, taking a photo, choosing an inspector and choosing a
     * site id; every use is null-checked, so clicks before bind do nothing.
     */
    private MeasurementNameView.OnMeasurementNameActionListener listener;
    private PhotoAdapter photoAdapter;
    private PhotoAdapter.OnPhotoActionListener photoActionListener;
    private ImageView toggleDetailsButton;
    private LinearLayout detailsContainer;
    private LinearLayout readingItemsContainer;
    private View readingModeView;
    private FrameLayout samplingContainer;
    private LocationFacade locationTracker;
    /**
     * Tracks bus registration so that repeated onResume or onPause calls register or unregister
     * this view only once.
     */
    private boolean attached;
    /**
     * Bound to the main looper, so the snapshot timeout runs on the UI thread.
     */
    private Handler handler;
    /**
     * A single reused instance; postDelayed and removeCallbacks match it by reference, so the
     * success path can cancel the pending timeout.
     */
    private SnapshotTimeout snapshotTimeout;
    private PhotoSelectListener photoSelectListener;


    public MeasureItemDetailLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * isEditMode is assigned before init because initViews passes its negation to PhotoAdapter.
     * The field initializer runs right after super(), so it does not overwrite this assignment.
     */
    public MeasureItemDetailLayout(Context context, boolean isEdit) {
        super(context);
        isEditMode = isEdit;
        init(context);
    }

    public MeasureItemDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeasureItemDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the photos directory and returns the
     * absolute path. It returns null if an IOException occurs.
     */
    private static String saveBitmapToFile(Bitmap bitmap) {
        String parentPath = StoragePaths.getPhotosDirectory();
        // The file name is the current time in the default date format, so two saves that format
        // to the same text overwrite each other.
        String name = DateUtils.format(DateUtils.getDefaultFormat(), System.currentTimeMillis());
        File dir = new File(parentPath);
        File file = new File(parentPath, name);
        FileOutputStream fos = null;
        try {
            // When the directory is missing, it is created along with an empty file. When it
            // exists, a stale file with the same name is deleted before the stream recreates it.
            if (!dir.exists()) {
                dir.mkdirs();
                file.createNewFile();
            } else if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            IoUtils.closeQuietly(fos);
            return null;
        } finally {
            // The bitmap is recycled on every path, so callers must pass a bitmap they no longer
            // need, such as a copy.
            if (bitmap != null) {
                bitmap.recycle();
            }
            IoUtils.closeQuietly(fos);
        }
        return file.getAbsolutePath();

    }

    private void getLocation() {

    }

    private boolean isEditMode = false;

    /**
     * Must run before initViews, which attaches these listener fields to the buttons; in the other
     * order the buttons would receive null listeners.
     */
    private void initListeners() {
        addPhotoClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Photos are capped at nine. With 8 photos the click still reaches the host, and
                // with 9 it is ignored. The take-photo listener below applies the same check.
                if (photoAdapter != null && photoAdapter.getPhotoPaths().size() < 9) {
                    if (listener != null) {
                        listener.onPickPhoto();
                    }
                }
            }
        };
        takePhotoClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoAdapter != null && photoAdapter.getPhotoPaths().size() < 9) {
                    if (listener != null) {
                        listener.onTakePhoto();
                    }
                }
            }
        };
        photoActionListener = new PhotoAdapter.OnPhotoActionListener() {

            @Override
            public void onPhotoClick(final Uri path) {
                if (photoSelectListener != null) {
                    photoSelectListener.onPhotoSelected(path);
                }
            }

            @Override
            public void onDeleteClick(Uri path) {
                Log.log(Log.LogLevel.ERROR, "kkkk", "requestDeletePhoto: ");
            }
        };
        // Flips the details section. For example, GONE becomes VISIBLE with the up arrow, and
        // VISIBLE becomes GONE with the down arrow.
        toggleDetailsClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = detailsContainer.getVisibility() != View.VISIBLE;
                toggleDetailsButton.setImageResource(show ? R.mipmap.arrow_up_gray : R.mipmap.arrow_down_gray);
                detailsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        };
        // The location button asks the host to choose an inspector.
        locationClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectInspector();
                }
            }
        };
        // Attached to the share button in initViews; it asks the host to choose a site id.
        mapClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectSiteId();
                }
            }
        };
    }

    /**
     * Sizes the grid to fit every photo, because the grid has four columns and square slots. For
     * example, 5 photos with a 200 px slot give ceil(5 / 4.0) = 2 rows, so the height is 400 px.
     */
    private void layoutPhotoGridForEdit(List<Uri> photoPaths) {
        if (photoPaths == null || photoPaths.size() == 0) {
            photoList.setVisibility(View.GONE);
        } else {
            photoList.setVisibility(View.VISIBLE);
            int width = photoAdapter.getPhotoSlotWidth();
            int height = width * (int) Math.ceil(photoPaths.size() / 4.0);
            ViewGroup.LayoutParams layoutParams = photoList.getLayoutParams();
            layoutParams.height = height;
            photoList.setLayoutParams(layoutParams);
        }
        // In this branch the empty placeholder and both small add icons are hidden whether or not
        // photos exist.
        emptyPhotoLayout.setVisibility(View.GONE);
        addPhotoIcon.setVisibility(View.GONE);
        takePhotoIcon.setVisibility(View.GONE);
    }

    /**
     * Switches between the empty placeholder and the grid. INVISIBLE keeps the space of the two
     * small icons reserved while there are no photos.
     */
    private void layoutPhotoGridForView(List<Uri> photoPaths) {
        if (photoPaths == null || photoPaths.size() == 0) {
            photoList.setVisibility(View.GONE);
            emptyPhotoLayout.setVisibility(View.VISIBLE);
            addPhotoIcon.setVisibility(View.INVISIBLE);
            takePhotoIcon.setVisibility(View.INVISIBLE);
        } else {
            photoList.setVisibility(View.VISIBLE);
            emptyPhotoLayout.setVisibility(View.GONE);
            addPhotoIcon.setVisibility(View.VISIBLE);
            takePhotoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates one line chart for a reading and appends it to the chart container. Sensor type 1 is
     * the default. It becomes 2 for the two model families checked here, and only those families
     * get left and right labels.
     */
    private void addLineChart(final SensorReading sensorReading) {
        final LineChartView chartView;
        int sensorType = 1;
        SensorData sensorData = measureRecord.getData();
        if (DeviceType.isMultiRAE(sensorData.getBasicInformation().getModelName()) || DeviceType.isRaccoon(sensorData.getBasicInformation().getModelName())) {
            sensorType = 2;
        }
        chartView = ChartManager.getInstance().createView(context, sensorReading.getLineType(), sensorType);
        if (DeviceType.isMultiRAE(sensorData.getBasicInformation().getModelName()) || DeviceType.isRaccoon(sensorData.getBasicInformation().getModelName())) {
            chartView.setLabels(sensorReading.getLeftStr(), sensorReading.getRightStr());
        }
        // The charts are display-only, so touch is disabled.
        ChartManager.getInstance().setTouchEnabled(chartView, false);
        chartView.setHasDrawed(false);
        // The tag holds the visibility value the chart had at creation.
        chartView.setTag(chartView.getVisibility());
        // Data binding is deferred to a global layout pass, when the chart has been measured.
        chartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (chartView != null && !chartView.isDrawed()) {
                    LineChartData lineChartData = sensorReading.getLineChartData();
                    if (lineChartData != null) {
                        // The alarm strings must parse as floats; otherwise Float.parseFloat
                        // throws inside this layout callback.
                        ChartManager.getInstance().bindData(chartView, lineChartData.getSamplings(), lineChartData.getMaxValue(), lineChartData.getHighAlarmUnit(),
                                Float.parseFloat(lineChartData.getHighAlarm()), Float.parseFloat(lineChartData.getLowAlarm()));
                    }
                    // On API 16 and later the listener removes itself after binding, so later
                    // layouts do not rebind. On older versions it stays registered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        chartContainer.addView(chartView);
    }

    /**
     * Stores the coordinates in the record first, so they are kept even before the map is ready.
     * The record's data and measure info must be non-null.
     */
    private void setLocation(double lat, double lon) {
        measureRecord.getData().getMeasureDataInfo().setLatitude(lat);
        measureRecord.getData().getMeasureDataInfo().setLongitude(lon);
        LatLng latLng = new LatLng(lat, lon);
        if (googleMap != null) {
            // clear removes the previous marker, so at most one marker is shown. The camera then
            // zooms to level 15 and centres on the point.
            googleMap.clear();
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            googleMap.addMarker(new MarkerOptions().position(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Order matters here: the listeners must exist before initViews attaches them, and the handler
     * and timeout must exist before any snapshot.
     */
    private void init(Context context) {
        this.context = context;
        locationTracker = LocationFacade.getInstance(context);
        snapshotTimeout = new SnapshotTimeout();
        handler = new Handler(Looper.getMainLooper());
        initListeners();
        initViews();
    }

    /**
     * The MapView is created and started before the Play Services check. mapView therefore always
     * exists for bind, onResume and onDestroy, even when services are unavailable and googleMap
     * stays null.
     */
    private void initGoogleMap() {

        mapView = new MapView(context);
        // null means no saved map state is restored.
        mapView.onCreate(null);
        mapView.onStart();

        try {
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (ConnectionResult.SUCCESS != result) {
            Log.log(Log.LogLevel.ERROR, "initGoogleMapView", "ConnectionResult.SUCCESS != errorCode: " + result);
            return;
        }
        Log.log(Log.LogLevel.ERROR, "GoogleMap", "start get map");
        // googleMap is only set when this callback arrives. Until then setLocation and
        // captureSnapshot skip all map work.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.log(Log.LogLevel.ERROR, "GoogleMap", "onMapReady");
                MeasureItemDetailLayout.this.googleMap = googleMap;
                MeasureItemDetailLayout.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Map taps move the location only while isEditMode is false.
                        if (!isEditMode) {
                            setLocation(latLng.latitude, latLng.longitude);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every record-dependent view. It returns early, leaving the previous views as they
     * are, when the record has no sensor data.
     */
    private void refreshData() {
        SensorData sensorData = this.measureRecord.getData();
        if (sensorData == null) {
            return;
        }
        // The first model-name check that matches decides which sampling view class is created.
        if (DeviceType.is3GPID(this.measureRecord.getData().getBasicInformation().getModelName())) {
            samplingView = new ThreegpidSamplingViewInDetailLayout(context);
        } else if (DeviceType.isMultiRAE(this.measureRecord.getData().getBasicInformation().getModelName())) {
            samplingView = new MultiraeSamplingViewInDetailLayout(context);
        } else if (DeviceType.isRaccoon(this.measureRecord.getData().getBasicInformation().getModelName())) {
            samplingView = new RaccoonSamplingViewInDetailLayout(context);
        } else if (DeviceType.isBWUltra(this.measureRecord.getData().getBasicInformation().getModelName())) {
            samplingView = new BWUltraSamplingViewInDetailLayout(context);
        } else if (DeviceType.isBWSolo(this.measureRecord.getData().getBasicInformation().getModelName())) {
            samplingView = new BWSoloSamplingViewDetailLayout(context);
        }
        List<Uri> photoList = new ArrayList<>();
        if (sensorData != null) {
            TextView typeText = findViewById(R.id.type_text);
            typeText.setText(DeviceType.getShowInfoDeviceName(sensorData.getBasicInformation().getModelName()));
            TextView serialNumberText = findViewById(R.id.precision_text);
            serialNumberText.setText(sensorData.getBasicInformation().getSerialNumber());
            // Keeps the first two children of the details container and drops the info rows added
            // by a previous call, so repeated setData calls do not duplicate rows.
            detailsContainer.removeViews(2, detailsContainer.getChildCount() - 2);

            // Adds one info row per basic-information item.
            for (SensorBasicInformationItem item : sensorData.getBasicInformation().getSensorBasicInformationItemList()) {
                BaseInforItemLayout layout = new BaseInforItemLayout(context);
                layout.bindInfo(sensorData.getBasicInformation().getModelName(), item);
                detailsContainer.addView(layout);
            }
            if (sensorData.getMeasureDataInfo() != null) {
                // Stored picture paths are parsed into Uris for the adapter.
                if (sensorData.getMeasureDataInfo().getSitePicturePaths().size() > 0) {
                    for (String uri : sensorData.getMeasureDataInfo().getSitePicturePaths()) {
                        photoList.add(Uri.parse(uri));
                    }
                }
            }
        }
        // The adapter gets the photos before the mode-specific layout sizes or hides the grid.
        photoAdapter.setPhotos(photoList);
        if (isEditMode) {
            layoutPhotoGridForEdit(photoList);
        } else {
            layoutPhotoGridForView(photoList);
        }

        // Record types 0, 2 and 3 are not sampling types. They show one row per reading and hide
        // the charts, sampling view and graph title.
        if (!isSamplingType(measureRecord)) {
            chartContainer.removeAllViews();
            readingModeView.setVisibility(View.GONE);
            samplingView.setVisibility(View.GONE);
            samplingContainer.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            readingItemsContainer.setVisibility(View.VISIBLE);
            readingItemsContainer.removeAllViews();
            // If there are no readings, the reading container is hidden rather than left empty.
            if (sensorData.getMeasureDataInfo() != null && sensorData.getMeasureDataInfo().getSensorReadingItemDbModels().size() > 0) {
                for (SensorReading sensorReading : sensorData.getMeasureDataInfo().getSensorReadingItemDbModels()) {
                    ReadingItemLayout layout = new ReadingItemLayout(context);
                    layout.bindReading(sensorReading);
                    readingItemsContainer.addView(layout);
                }
            } else {
                readingItemsContainer.setVisibility(View.GONE);
            }
        } else {
            // Sampling records show one chart per reading plus the model-specific sampling view.
            readingModeView.setVisibility(View.VISIBLE);
            readingItemsContainer.setVisibility(View.GONE);
            samplingView.setVisibility(View.VISIBLE);
            samplingContainer.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            chartContainer.removeAllViews();
            if (sensorData.getMeasureDataInfo() != null) {
                List<SensorReading> lineChartList = sensorData.getMeasureDataInfo().getSensorReadingItemDbModels();
                if (lineChartList != null) {
                    for (SensorReading sensorReading : lineChartList) {
                        addLineChart(sensorReading);
                    }
                }
            }
            // The container is cleared before the new sampling view is added, so it holds only
            // this call's view.
            samplingContainer.removeAllViews();
            samplingView.bindData(sensorData, measureRecord.getType());
            samplingContainer.addView(samplingView);
        }
    }

    @Subscribe
    public void onReceiveLocationGotEvent(LocationHolder locationHolder) {
        if (!locationReceived) {
            if (!isEditMode) {
                if (measureRecord == null || measureRecord.getData() == null || measureRecord.getData().getMeasureDataInfo() == null) {
                    return;
                }
                Location location = locationHolder.getLocation();
                if (location != null) {
                    locationReceived = true;
                    setLocation(location.getLatitude(), location.getLongitude());
                }
            }
        }
    }

    /**
     * Same as captureSnapshot.
     */
    public void takeSnapshot(SnapshotCallback callback) {
        captureSnapshot(callback);
    }

    private boolean locationReceived;

    private void initViews() {
        // Inflates the layout directly into this FrameLayout.
        inflate(context, R.layout.view_measure_item_detail, this);
        this.timeText = (TextView) this.findViewById(R.id.time_text);
        this.mapContainer = (FrameLayout) this.findViewById(R.id.map_container);

        this.addPhotoButton = (ImageView) this.findViewById(R.id.add_photo_button);
        this.addPhotoButton.setOnClickListener(this.addPhotoClickListener);
        this.addPhotoIcon = (ImageView) this.findViewById(R.id.add_photo_icon);
        this.addPhotoIcon.setOnClickListener(this.addPhotoClickListener);

        this.takePhotoButton = (ImageView) this.findViewById(R.id.take_photo_button);
        this.takePhotoButton.setOnClickListener(this.takePhotoClickListener);
        this.takePhotoIcon = (ImageView) this.findViewById(R.id.take_photo_icon);
        this.takePhotoIcon.setOnClickListener(this.takePhotoClickListener);

        this.locationButton = (ImageView) this.findViewById(R.id.location_button);
        this.locationButton.setOnClickListener(this.locationClickListener);
        this.shareButton = (ImageView) this.findViewById(R.id.share_button);
        this.shareButton.setOnClickListener(this.mapClickListener);

        this.inspectorText = (TextView) this.findViewById(R.id.inspector_text);
        this.siteIdText = (TextView) this.findViewById(R.id.site_id);

        this.commentsEdit = (EditText) this.findViewById(R.id.comments_edit);

        this.photoList = (RecyclerView) this.findViewById(R.id.photo_list);
        // Four columns, which matches the divide-by-four row count in layoutPhotoGridForEdit.
        this.photoList.setLayoutManager(new GridLayoutManager(this.context, 4));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.photoList.getLayoutParams();

        this.photoAdapter = new PhotoAdapter(this.context, this.photoActionListener, !isEditMode);
        // Starts the grid at one slot row high; the photo layout methods resize or hide it later.
        lp.height = this.photoAdapter.getPhotoSlotWidth();
        this.photoList.setAdapter(this.photoAdapter);
        this.toggleDetailsButton = (ImageView) this.findViewById(R.id.toggle_details_button);
        this.detailsContainer = (LinearLayout) this.findViewById(R.id.details_container);
        this.toggleDetailsButton.setOnClickListener(this.toggleDetailsClickListener);

        this.readingItemsContainer = findViewById(R.id.reading_container);
        readingModeView = findViewById(R.id.sampling_mode_linear);
        samplingContainer = findViewById(R.id.sampling_view_container);
        emptyPhotoLayout = findViewById(R.id.empty_photo_layout);
        chartContainer = findViewById(R.id.chart_container);
        titleText = findViewById(R.id.graph_title_text);
        // The map is created last, after all other views exist.
        initGoogleMap();
    }

    /**
     * A record counts as sampling when its type is not 0, 2 or 3. For example, type 1 returns true
     * and type 2 returns false.
     */
    private boolean isSamplingType(MeasureTable measureTable) {
        return measureTable.getType() != 0 && measureTable.getType() != 2
                && measureTable.getType() != 3;
    }

    /**
     * Stops location events by unregistering from the app bus, then stops tracking.
     */
    public void onPause() {
        if (attached) {
            attached = false;
            AppManager.getInstance(context).unregister(this);
        }
        locationTracker.stopTracking();
    }

    /**
     * Resets locationReceived so the first fix after each resume is applied again, registers on
     * the bus, starts tracking and resumes the MapView.
     */
    public void onResume() {
        locationReceived = false;
        if (!attached) {
            attached = true;
            AppManager.getInstance(context).registerQuietly(this);
        }
        locationTracker.startTracking();
        locationTracker.startTracking();
        mapView.onResume();
    }

    /**
     * Marks each chart's layout as changed. The cast holds because addLineChart is the only code
     * shown that adds children to chartContainer.
     */
    public void recycleCharts() {
        if (chartContainer.getChildCount() != 0) {
            for (int i = 0; i < chartContainer.getChildCount(); i++) {
                LineChartView chartView = (LineChartView) chartContainer.getChildAt(i);
                ChartManager.getInstance().markLayoutChanged(chartView);
            }
        }
    }

    private boolean loadedFromSaved = false;

    /**
     * Copies inspector, site id, photo paths and comments from the views into the record.
     * measureRecord and its measure info must be non-null.
     */
    public void saveInputs() {
        SensorData sensorData = measureRecord.getData();
        sensorData.getMeasureDataInfo().setInspectorName(inspectorText.getText().toString());
        sensorData.getMeasureDataInfo().setSiteId(siteIdText.getText().toString());
        sensorData.getMeasureDataInfo().setSitePicturePaths(this.photoAdapter.getPhotoPaths());
        sensorData.getMeasureDataInfo().setComments(commentsEdit.getText().toString());
    }

    /**
     * Stores the record and its flag, shows its time, fills the text fields, then rebuilds the
     * views.
     */
    public void setData(MeasureTable measureRecord, boolean loadedFromSaved) {
        this.measureRecord = measureRecord;
        this.loadedFromSaved = loadedFromSaved;

        captureTime=measureRecord.getTime();
        this.timeText.setText(DateUtils.format(DateUtils.getDefaultFormat(), this.measureRecord.getTime()));
        //only when start new Measure, inspectorText and siteIdText is invalid
        if(!loadedFromSaved){
            // For a new measurement, the inspector and site fields start from the defaults in the
            // two DAOs, and the comments field is cleared.
            String inspectorName = new InspectorDao(MCSApplication.getInstance()).getDefaultName();
            inspectorText.setText(inspectorName);

            String defaultSiteId=new SiteIdDao(MCSApplication.getInstance()).getDefaultSiteName();
            siteIdText.setText(defaultSiteId);
            commentsEdit.setText("");
        }else{
            inspectorText.setText(measureRecord.getData().getMeasureDataInfo().getInspectorName());
            siteIdText.setText(measureRecord.getData().getMeasureDataInfo().getSiteId());
            commentsEdit.setText(measureRecord.getData().getMeasureDataInfo().getComments());
            // For a saved record, the stored coordinates are written back and redrawn. A marker
            // appears only if the map has already been delivered.
            setLocation(this.measureRecord.getData().getMeasureDataInfo().getLatitude(), this.measureRecord.getData().getMeasureDataInfo().getLongitude());
        }
        // Runs last so the record-dependent views match the record just set.
        refreshData();
    }

    public String getInspector() {
        return inspectorText.getText().toString();
    }

    public String getSideId() {
        return siteIdText.getText().toString();
    }

    private String measurementName = "";

    public void setMeasurementName(String name) {
        this.measurementName = name;
    }

    /**
     * Does the same copying as saveInputs, and also sets the record name and, when asked, the
     * capture time taken in setData.
     */
    public void setOtherValueToMeasureTableData(boolean isNeedSetCaptureTime) {
        SensorData sensorData = measureRecord.getData();
        measureRecord.setName(measurementName);
        if(isNeedSetCaptureTime){
            sensorData.getMeasureDataInfo().setCaptureTime(captureTime);
        }
        sensorData.getMeasureDataInfo().setInspectorName(inspectorText.getText().toString());
        sensorData.getMeasureDataInfo().setSiteId(siteIdText.getText().toString());
        sensorData.getMeasureDataInfo().setSitePicturePaths(this.photoAdapter.getPhotoPaths());
        sensorData.getMeasureDataInfo().setComments(commentsEdit.getText().toString());
    }

    /**
     * Starts a 5000 ms timeout and then requests a map snapshot. If googleMap is null, only the
     * timeout reports, with a null bitmap.
     */
    public void captureSnapshot(final SnapshotCallback callback) {
        snapshotTimeout.setCallback(callback);
        handler.postDelayed(snapshotTimeout, 5 * 1000);
        if (googleMap != null) {
            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // saveBitmapToFile recycles what it receives, so it gets a copy. The original
                    // bitmap stays usable for the callback, and a failed save stores a null path.
                    measureRecord.getData().getMeasureDataInfo().setGpsMapPath(saveBitmapToFile(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                    // Cancels the pending timeout so the callback is not also told null.
                    handler.removeCallbacks(snapshotTimeout);
                    if (callback != null) {
                        callback.onSnapshotReady(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Stores the host listeners and record, attaches the map, then runs onResume.
     */
    public void bind(MeasurementNameView.OnMeasurementNameActionListener listener, MeasureTable measureRecord, PhotoSelectListener
            photoSelectListener) {
        this.listener = listener;
        this.measureRecord = measureRecord;
        this.photoSelectListener = photoSelectListener;
        // The map width is the screen width minus the margin on both sides. Its height scales that
        // width by width over height. For example, a 1080×1920 screen with a 40 px margin gives
        // 1000 px wide and 1080 × 1000 / 1920 = 562 px high, using integer division.
        int mapWidth = ScreenUtil.getScreenWidth(context) - 2 *
                context.getResources().getDimensionPixelOffset(R.dimen.measure_detail_map_margin);
        // The container is cleared first because the same MapView is re-added on every bind.
        mapContainer.removeAllViews();
        mapContainer.addView(mapView, mapWidth, ScreenUtil.getScreenWidth(context) * mapWidth / ScreenUtil
                .getScreenHeight(context));
        onResume();
    }

    /**
     * Skips setText when the text is unchanged, so no redundant text-change callbacks fire.
     * setSideId below does the same for the site id.
     */
    public void setInspector(String name) {
        if (!inspectorText.getText().toString().equals(name)) {
            inspectorText.setText(name);
        }
    }

    public void setSideId(String siteId) {
        if (!siteIdText.getText().toString().equals(siteId)) {
            siteIdText.setText(siteId);
        }
    }

    /**
     * Turns the screen read-only: the details stay expanded, the action buttons and placeholder
     * are hidden, and comments cannot be edited.
     */
    public void disableEditing() {
        toggleDetailsButton.setVisibility(GONE);
        detailsContainer.setVisibility(VISIBLE);
        locationButton.setVisibility(GONE);
        shareButton.setVisibility(GONE);
        emptyPhotoLayout.setVisibility(GONE);
        findViewById(R.id.light_textview).setVisibility(GONE);
        commentsEdit.setEnabled(false);
    }

    /**
     * Tests a screen-coordinate point against the comments field's on-screen box, edges included.
     * For example, with the field at (100, 500) and 300×80 in size, the point (400, 580) is inside
     * and (401, 580) is not.
     */
    public boolean isPointInComments(float x, float y) {
        int[] loc = new int[2];
        commentsEdit.getLocationOnScreen(loc);
        return x >= loc[0] && x <= loc[0] + commentsEdit.getMeasuredWidth() &&
                y >= loc[1] && y <= loc[1] + commentsEdit.getMeasuredHeight();
    }

    /**
     * Switches the view to its non-empty photo state, then appends the photo. No count check
     * happens here; the nine-photo limit is applied before picking or taking.
     */
    public void addPhoto(Uri photo) {
        photoList.setVisibility(View.VISIBLE);
        emptyPhotoLayout.setVisibility(GONE);
        addPhotoIcon.setVisibility(View.VISIBLE);
        takePhotoIcon.setVisibility(View.VISIBLE);
        photoAdapter.addPhoto(photo);
    }

    /**
     * Stops tracking and destroys the MapView; it does not unregister from the bus.
     */
    public void onDestroy() {
        locationTracker.stopTracking();
        mapView.onDestroy();
    }

    /**
     * The bitmap is null when the timeout fires before the map delivers a snapshot.
     */
    public interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    // Reports a null snapshot when the map does not deliver one in time.
    public class SnapshotTimeout implements Runnable {
        private SnapshotCallback callback;

        public void setCallback(SnapshotCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Clears the callback after reporting, so a second run reports nothing.
            if (callback != null) {
                callback.onSnapshotReady(null);
                callback = null;
            }
        }
    }

    /**
     * Receives the Uri of a photo tapped in the grid.
     */
    public interface PhotoSelectListener {
        void onPhotoSelected(Uri path);
    }
}
