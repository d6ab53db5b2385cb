/*
 * Lists the event records of a log with SessionLogAdapter, taking the header and the source from
 * the fragment arguments "eventHeader" and "eventData". The records are used only when the header
 * lists at least one sensor other than GPS or motion. Otherwise the adapter gets an empty list.
 */
package com.honeywell.his.ha.dc.app.alarm.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.datalog.ui.adapter.SessionLogAdapter;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.eventlog2.EventRecord;
import com.honeywell.his.ha.dc.framework.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the event log records passed in the fragment arguments.
 */
public class EventLogListFragment extends BaseFragment {


	/** The event header. */
	private LogHeader eventHeader;


	private EventLog eventLogSource;


	private SessionLogAdapter adapter;

	private ListView listView;

	/**
	 * Stays the initial empty list unless loadEventLogs accepts the source's records.
	 */
	private List<? extends EventRecord> eventLogs = new ArrayList<>();


	private void loadEventLogs() {
		ArrayList<? extends EventRecord> array = eventLogSource.getEventLogList();
		// eventHeader must be non-null here. Without it, or without a record list, eventLogs stays
		// empty.
		if (eventHeader == null || array == null) {
			return;
		}

		boolean isCGM = false;
		// Records are only taken when a sensor other than GPS and motion exists
		List<? extends SensorInfo> sensorList = eventHeader.getSensorInfos();
		// Stops at the first sensor that is neither GPS nor motion. A header with only GPS and
		// motion sensors leaves eventLogs empty.
		for (int i = 0; i < sensorList.size(); i++) {
			if (sensorList.get(i).isGPSSensor() || sensorList.get(i).isMotionSensor()) {
				continue;
			}
			isCGM = true;
			break;
		}
		if (isCGM) {
			this.eventLogs = array;
		}
	}

	private void bindListView(View view) {
		listView = view.findViewById(R.id.event_log_list);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if ((adapter != null) && (adapter.getCount() != 0)) {
						int firstVisPosition = listView.getFirstVisiblePosition();
						View topView = listView.getChildAt(0);
					}
				}
			}


			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
	}

	private void setupAdapter() {
		// Without an "eventData" argument no adapter is set and the list stays empty.
		if (eventLogSource != null) {
			loadEventLogs();


			// The adapter receives eventLogs after loadEventLogs has decided whether to use the
			// source's records.
			adapter = new SessionLogAdapter(getActivity(), eventHeader, eventLogs);

			listView.setAdapter(adapter);
		}
	}


	/* (non-Javadoc)
	 * @see com.honeywell.his.ha.dc.framework.app.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_log_list, container, false);

		// Parameter
		BaseDevice device = null;
		Bundle bundle = getArguments();

		if (bundle != null) {
			device = (BaseDevice) bundle.getSerializable("device");
			eventHeader = (LogHeader) bundle.getSerializable("eventHeader");
			// Each value is null when its key is missing from the arguments.
			eventLogSource = (EventLog) bundle.getSerializable("eventData");
		}



		// listView must be bound before setupAdapter sets the adapter on it.
		bindListView(view);

		refreshLogs();

		setupAdapter();

		return view;
	}


	private void refreshLogs() {



	}

}
