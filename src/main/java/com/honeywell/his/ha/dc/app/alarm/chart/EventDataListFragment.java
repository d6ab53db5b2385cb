/*
 * Shows a log's event records as a sensor table that scrolls sideways, filtered by an hour window
 * and an alarm-only switch. onCreateView reads the header and the data from the hosting
 * EventDataActivity, binds the views, then setupAdapter builds the sensor header cells, loads the
 * events and fills filteredEvents for the adapter. The filter dialog saves alarmOnly, startHour
 * and endHour and posts message 0 to the main-thread handler, which clears and refills
 * filteredEvents in place and notifies the adapter. A horizontal scroll on the header or on any
 * row goes through syncHeaderScroll, which moves the header and every visible row to the same
 * offset.
 */
package com.honeywell.his.ha.dc.app.alarm.chart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.datalog.controller.EventDataActivity;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.datalog.ui.adapter.SensorTableAdapter;
import com.honeywell.his.ha.dc.framework.app.BaseFragment;
import com.honeywell.his.ha.dc.framework.view.MyHorizontalScrollView;
import com.honeywell.his.ha.dc.framework.view.RangeSeekBar;
import com.kyleduo.switchbutton.SwitchButton;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the event data of a log as a sensor table with an hour and alarm filter.
 */
@SuppressLint("InflateParams")
public class EventDataListFragment extends BaseFragment {


	/** The date text. */
	private TextView dateText;

	/** The record count text. */
	private TextView recordCountText;

	/** The filter icon. */
	private ImageView filterIcon;

	/** The filter layout. */
	private RelativeLayout filterLayout;
	private ImageView backToTopButton;

	/** The filter dialog. */
	private AlertDialog filterDialog;

	/** The loading dialog. */
	private LoadingDialog loadingDialog;

	/** The event header. */
	private LogHeader eventHeader;

	/** The event data source. */
	private LogData eventDataSource;


	/** The list view. */
	private ListView listView;

	/** The header scroll. */
	private MyHorizontalScrollView headerScroll;

	/** The header container. */
	private LinearLayout headerContainer;

	/** The sensor container. */
	private LinearLayout sensorContainer;

	/** The adapter. */
	private SensorTableAdapter adapter;

	/** The alarm only. */
	private boolean alarmOnly = false;

	/** The start hour. */
	private int startHour = 0;

	/** The end hour. */
	private int endHour = 24;

	/** The all events. */
	private List<EventData> allEvents = new ArrayList<EventData>();

	/** The filtered events. */
	private List<EventData> filteredEvents = new ArrayList<EventData>();


	/**
	 * Main-thread handler: 0 applies the filter, 1 shows the loading dialog,
	 * 2 dismisses it and sets up the table.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Filter event data
					dismissFilterDialog();
					// Reads the alarmOnly, startHour and endHour values that the OK button saved
					// before posting this message.
					filterEvents();

					// The adapter stays null when setupAdapter found no eventDataSource, so there
					// is nothing to refresh.
					if (adapter != null) {
						adapter.setEntries(filteredEvents);
						adapter.notifyDataSetChanged();
					}

					updateFilterIcon();
					refreshState();
					break;
				case 1:
					showLoadingDialog();
					break;
				case 2:
					dismissLoadingDialog();
					setupAdapter();
					refreshState();
					break;
			}
		}
	};

	/** The filter click listener. */
	View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showFilterDialog();
		}
	};

	/** The top click listener. */
	View.OnClickListener topClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Puts the header back to x = 0 and keeps its current y, so the column headers start
			// at the first column again.
			backToTopButton.setVisibility(View.GONE);
			headerScroll.scrollTo(0, headerScroll.getScrollY());

			// Setting the adapter again makes the ListView lay its rows out from the start.
			resetAdapter();

		}
	};


	/** The scroll listener. */
	MyHorizontalScrollView.OnScrollChangedListener scrollListener = new MyHorizontalScrollView.OnScrollChangedListener() {
		@Override
		public void onScrollChanged(int l, int t) {
			syncHeaderScroll(l, t);

		}
	};

	private void resetAdapter() {
		// Clearing the adapter first makes the ListView drop its current rows before the same
		// adapter is attached again.
		listView.setAdapter(null);
		listView.setAdapter(adapter);
	}

	/**
	 * Only rows currently attached to the list are scrolled. Every list row must contain
	 * R.id.layout_dialog_preview_scroll_view (SensorTableAdapter's row scroll), because the result is
	 * cast and used without a null check.
	 */
	private void syncHeaderScroll(int l, int t) {
		if (headerScroll != null) {
			// The header and the rows get the same (l, t) offset so each header cell stays above
			// its column.
			headerScroll.scrollTo(l, t);
		}

		if (listView != null) {
			int visibleRow = listView.getChildCount();
			for (int i = 0; i < visibleRow; i++) {
				MyHorizontalScrollView myScroll = (MyHorizontalScrollView) listView.getChildAt(i).findViewById(R.id.layout_dialog_preview_scroll_view);

				myScroll.scrollTo(l, t);
			}

		}
	}

	/**
	 * 绑定控件
	 *
	 * @param view the view
	 */
	private void bindViews(View view) {

		dateText = view.findViewById(R.id.date_text);
		recordCountText = view.findViewById(R.id.event_count_text);

		filterIcon = view.findViewById(R.id.filter_icon);
		filterLayout = view.findViewById(R.id.filter_layout);

		LinearLayout stickLayout = view.findViewById(R.id.sensor_header);

		headerContainer = view.findViewById(R.id.data_header_container);

		sensorContainer = view.findViewById(R.id.sensor_container);

		headerScroll = view.findViewById(R.id.event_header_scroll);

		listView = view.findViewById(R.id.sensor_list);

		// Shows or hides the back-to-top button only when scrolling stops. This avoids updating it
		// on every scroll frame.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if ((adapter != null) && (adapter.getCount() != 0)) {
						int firstVisPosition = listView.getFirstVisiblePosition();
						View topView = listView.getChildAt(0);
						// The button shows whenever the list is off its very top, either at a
						// later first position or with the first row partly scrolled off. For
						// example, first position 0 with top at -12 shows it, and position 0 with
						// top 0 hides it.
						backToTopButton.setVisibility(
								((topView != null)
										&& ((firstVisPosition != 0)
										|| (topView.getTop() != 0))) ? View.VISIBLE
										: View.GONE);
					} else {
						backToTopButton.setVisibility(View.GONE);
					}
				}
			}


			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// scroll listener
		headerScroll.setOnScrollChangedListener(scrollListener);

		// filter click listener
		filterLayout.setOnClickListener(filterClickListener);


		// The scroll listener above reads this field only on later scroll events, so looking it up
		// after registration is enough.
		backToTopButton = view.findViewById(R.id.back_top_view);
		backToTopButton.setOnClickListener(topClickListener);
		backToTopButton.setEnabled(true);

		// With no header, the date and the record count keep whatever text the layout gives them.
		if (eventHeader != null) {
			// Date and record count

			String dateText = DateUtils.formatDate(
					"MMM dd", eventHeader.getStartTime());
			this.dateText.setText(dateText);

			this.recordCountText.setText(this.getString(R.string.event_log_health_record_total, eventHeader.getRecordNum()));
		}


	}


	/**
	 * Sets the up adapter.
	 */
	private void setupAdapter() {
		// Order matters here. The header cells need eventHeader and eventDataSource, loadEventData
		// fills allEvents, and filterEvents turns allEvents into filteredEvents under the current
		// filter before the adapter receives that list.
		if (eventDataSource != null) {
			addHeaderViews();

			loadEventData();

			filterEvents();

			adapter = new SensorTableAdapter(getActivity(), eventHeader, filteredEvents);

			// A horizontal scroll inside one row is passed to syncHeaderScroll, so the header and
			// all other visible rows follow it.
			adapter.setOnItemScrollChangeListener(new SensorTableAdapter.ItemScrollListener() {

				@Override
				public void onScrolled(int dx, int dy) {
					syncHeaderScroll(dx, dy);
				}
			});

			listView.setAdapter(adapter);
		}
	}

	/**
	 * Show filter dialog.
	 */
	private void showFilterDialog() {
		// The dialog and its listeners are built only once. Later calls only reload the saved
		// filter values into it and show it.
		if (filterDialog == null) {
			filterDialog = new AlertDialog.Builder(getActivity()).create();

			// The custom layout is set on the window after show(), and the findViewById calls
			// below need that content in place.
			filterDialog.show();
			filterDialog.getWindow().setContentView(R.layout.layout_event_log_filter_dialog);

			filterDialog.setCancelable(false);

			// On Android this also makes the dialog cancelable again, so a touch outside it
			// cancels it and triggers the cancel listener.
			filterDialog.setCanceledOnTouchOutside(true);

			final SwitchButton alarmSwitch = filterDialog.findViewById(R.id.alarmOnly);

			filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancelled dialog resets the switch to the saved alarmOnly value, so a
					// switch change that was never confirmed is dropped.
					alarmSwitch.setChecked(alarmOnly);

				}
			});

			TextView cancelButton = filterDialog.findViewById(R.id.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Message 0 closes the dialog and reapplies the filter with the saved values,
					// which did not change.
					handler.sendEmptyMessageDelayed(0, 0);
					alarmSwitch.setChecked(alarmOnly);
				}
			});

			final RangeSeekBar rangeBar = filterDialog.findViewById(R.id.rang_seek_bar);
			final TextView rangeText = filterDialog.findViewById(R.id.range_text);
			TextView okButton = filterDialog.findViewById(R.id.okOnly);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SwitchButton alarmSwitch = filterDialog.findViewById(R.id.alarmOnly);
					// Saves the switch and the range bar values into the fields that filterEvents
					// reads. Nothing is applied until message 0 runs.
					alarmOnly = alarmSwitch.isChecked();

					startHour = rangeBar.getStart();
					endHour = rangeBar.getEnd();

					handler.sendEmptyMessageDelayed(0, 0);

				}
			});

			rangeBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {

				@Override
				public void onRangeChanged(int start, int end) {
					// When start is greater than end, the window wraps past midnight. For example,
					// 22 to 6 uses the next-day text.
					if (start <= end) {
						rangeText.setText(getString(R.string.event_log_health_range, start, end));
					} else {
						rangeText.setText(getString(R.string.event_log_health_range_next_day, start, end));
					}
				}
			});

			TextView resetButton = filterDialog.findViewById(R.id.reset);
			resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only moves the bar back to 0–24. The full range takes effect only after OK.
					rangeBar.setRange(0, 24);
				}
			});
		}

		((TextView) filterDialog.findViewById(R.id.range_text)).setText(getString(R.string.event_log_health_range, startHour,
				endHour));
		((RangeSeekBar) filterDialog.findViewById(R.id.rang_seek_bar)).setRange(startHour, endHour);

		// Showing is skipped while the activity is finishing, because a dialog cannot be attached
		// to a window that is going away.
		if (!filterDialog.isShowing() && !getActivity().isFinishing()) {
			filterDialog.show();
		}
	}

	/**
	 * Dismiss loading dialog.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (!getActivity().isFinishing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Dismiss filter dialog.
	 */
	private void dismissFilterDialog() {
		if (filterDialog != null && filterDialog.isShowing()) {
			if (!getActivity().isFinishing()) {
				filterDialog.dismiss();
			}
		}
	}

	/**
	 * Show loading dialog.
	 */
	private void showLoadingDialog() {
		// Each call replaces the reference, so message 2 can dismiss only the dialog shown most
		// recently.
		loadingDialog = LoadingDialog.showMessage(getActivity(), this.getString(R.string.common_loading));
	}

	/**
	 * Update filter icon.
	 */
	private void updateFilterIcon() {
		// The alarm filter takes priority for the icon. Otherwise the hour icon shows for any
		// window other than the full 0 to 24.
		if (isAlarmOnly()) {
			filterIcon.setImageResource(R.drawable.event_log_health_filter_active);
		} else {
			if ((startHour == 0) && (endHour == 24)) {
				filterIcon.setImageResource(R.drawable.event_log_health_filter_normal);
			} else {
				filterIcon.setImageResource(R.drawable.event_log_health_filter_hour);
			}
		}
	}

	/**
	 * Adds the header views.
	 */
	private void addHeaderViews() {
		// The time cell comes first in the header row, in front of the sensor cells.
		TextView timeTextView = new TextView(getActivity());

		int timeWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(timeWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		timeTextView.setLayoutParams(timeLayoutParams);
		timeTextView.setTextSize(
				DensityUtil.pxToSp(
						getActivity(),
						getResources().getDimensionPixelSize(
								R.dimen.text_normal_size)));
		timeTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
		timeTextView.setText(getString(R.string.common_time));

		timeTextView.setGravity(Gravity.CENTER);
		headerContainer.addView(timeTextView, timeLayoutParams);


		// eventHeader must be non-null here, because setupAdapter checks only eventDataSource. GPS
		// and motion sensors and sensors that are not shown on the UI get no header cell.
		for (int index = 0; index < eventHeader.getSensorInfos().size(); ++index) {
			SensorInfo sensorInfo = (SensorInfo) eventHeader.getSensorInfos().get(index);
			if (sensorInfo.isGPSSensor() || sensorInfo.isMotionSensor()) {
				continue;
			}

			if (sensorInfo.shouldBeShowingOnUI()) {
				// Sensor header view
				boolean hasAlarm = this.eventDataSource.sensorHasAlarm(sensorInfo);
				View sensorView = createSensorView(sensorInfo, hasAlarm);
				sensorContainer.addView(sensorView);

			}
		}


	}

	/**
	 * Creates the sensor view.
	 *
	 * @param sensor   the sensor
	 * @param hasAlarm the has alarm
	 * @return the view
	 */
	private View createSensorView(SensorInfo sensor, boolean hasAlarm) {
		// Each sensor cell has a fixed width and height taken from dimension resources, so the
		// header cells keep the same size.
		RelativeLayout view = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				(int) getActivity().getResources().getDimension(R.dimen.blood_cell_width),
				(int) getActivity().getResources().getDimension(R.dimen.event_chart_data_height));
		view.setLayoutParams(layoutParams);

		// Sensor Name
		TextView sensorAbbrText = new TextView(getActivity());

		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLP.setMargins(0, 5, 0, 0);

		textLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sensorAbbrText.setLayoutParams(textLP);
		sensorAbbrText.setGravity(Gravity.CENTER);
		sensorAbbrText.setTextSize(
				DensityUtil.pxToSp(
						getActivity(),
						getResources().getDimensionPixelSize(
								R.dimen.text_normal_size)));
		sensorAbbrText.setTextColor(getActivity().getResources().getColor(R.color.black));
		// The ID is needed so the unit text and the alarm icon can be placed relative to the name.
		sensorAbbrText.setId(R.id.event2_header_sensor_name);
		sensorAbbrText.setText(sensor.getSensorClass().getName());
		view.addView(sensorAbbrText);

		// Sensor unit
		TextView sensorUnitText = new TextView(getActivity());
		RelativeLayout.LayoutParams unitTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		unitTextParams.addRule(RelativeLayout.BELOW, sensorAbbrText.getId());
		sensorUnitText.setLayoutParams(unitTextParams);
		sensorUnitText.setTextSize(
				DensityUtil.pxToSp(
						getActivity(),
						getResources().getDimensionPixelSize(
								R.dimen.text_normal_size)));
		sensorUnitText.setGravity(Gravity.CENTER);
		sensorUnitText.setText(sensor.getSensorUnit());
		sensorUnitText.setTextColor(getResources().getColor(R.color.blood_data_date_text));
		view.addView(sensorUnitText);

		// Alarm icon, only shown when the sensor has an alarm
		ImageView alarmIcon = new ImageView(getActivity());
		RelativeLayout.LayoutParams alarmIconParams = new RelativeLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.image_small_size),
				getResources().getDimensionPixelSize(R.dimen.image_small_size));

		alarmIconParams.addRule(RelativeLayout.RIGHT_OF, sensorAbbrText.getId());
		alarmIcon.setLayoutParams(alarmIconParams);
		alarmIcon.setImageResource(R.drawable.event_log_health_icon_alarm);
		alarmIcon.setId(R.id.event2_sensor_alarm);
		// The icon is always created but only added to the cell when the sensor has an alarm.
		if (hasAlarm) {
			view.addView(alarmIcon);
		}

		return view;
	}

	/**
	 * Load event data.
	 */
	private void loadEventData() {
		// The event list must be an ArrayList at runtime, because of this cast.
		ArrayList<EventData> array = (ArrayList<EventData>) this.eventDataSource.getEventDataList();
		if (eventHeader == null || array == null) {
			return;
		}

		boolean isCGM = false;
		// Events are only taken when a sensor other than GPS and motion exists
		List<? extends SensorInfo> sensorList = eventHeader.getSensorInfos();
		// Stops at the first sensor that is neither GPS nor motion. If the header lists only GPS
		// and motion sensors, allEvents stays empty and the table has no rows.
		for (int i = 0; i < sensorList.size(); i++) {
			if (sensorList.get(i).isGPSSensor() || sensorList.get(i).isMotionSensor()) {
				continue;
			}
			isCGM = true;
			break;
		}
		if (isCGM) {
			this.allEvents = array;
		}
	}

	/**
	 * Checks if is alarm only.
	 *
	 * @return true, if is alarm only
	 */
	private boolean isAlarmOnly() {
		return alarmOnly;
	}


	/**
	 * Filter events.
	 *
	 * @return the list
	 */
	public List<EventData> filterEvents() {
		// The list is cleared and refilled in place, so anything holding filteredEvents sees the
		// new contents.
		filteredEvents.clear();
		// When startHour equals endHour, neither branch runs and the result is empty.
		if (startHour < endHour) {
			for (int index = 0; index < allEvents.size(); index++) {
				EventData event = allEvents.get(index);
				final Date time = event.getDateTime();
				@SuppressWarnings("deprecation")
				final int hour = time.getHours();
				// The window includes the start hour and excludes the end hour. For example, 8 to
				// 17 keeps hour 8 and drops hour 17, and 0 to 24 keeps every hour.
				if (hour >= startHour && hour < endHour) {
					if (alarmOnly) {
						if (event.hasAlarm()) {
							filteredEvents.add(event);
						}
					} else {
						filteredEvents.add(event);
					}
				}
			}
		} else if (startHour > endHour) {
			// Range wraps past midnight into the next day
			for (int index = 0; index < allEvents.size(); index++) {
				EventData event = allEvents.get(index);

				final Date time = event.getDateTime();

				@SuppressWarnings("deprecation")
				final int hour = time.getHours();
				// In a wrapping window, an hour passes if it is before the end hour or at or after
				// the start hour. For example, 22 to 6 keeps 23 and 3 and drops 6 and 12.
				if ((hour >= 0 && hour < endHour) || (hour < 24 && hour >= startHour)) {
					if (alarmOnly) {
						if (event.hasAlarm()) {
							filteredEvents.add(event);
						}
					} else {
						filteredEvents.add(event);
					}
				}
			}
		}
		return filteredEvents;
	}

	/* (non-Javadoc)
	 * @see com.honeywell.his.ha.dc.framework.app.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_log_health_list, container, false);

		// Parameter
		eventHeader = ((EventDataActivity) getActivity()).getEventRecord();
		BaseDevice device = ((EventDataActivity) getActivity()).getDeviceInfo();


		eventDataSource = ((EventDataActivity) getActivity()).getEventSummary();

		// Binding must come before updateFilterIcon and setupAdapter, which use filterIcon,
		// listView and the header containers.
		bindViews(view);

		updateFilterIcon();
		refreshState();

		setupAdapter();

		return view;
	}

	private void refreshState() {
	}

}
