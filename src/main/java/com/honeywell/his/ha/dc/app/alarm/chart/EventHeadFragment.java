/*
 * Shows the start time of a log header and a detail list built by DataLogDetailAdapter, with the
 * header and device taken from the fragment arguments "headInfo" and "baseDevice". A global layout
 * listener on the list handles the back-to-top button. It shows the button while the adapter has
 * more rows than are visible. After the button is clicked, it keeps requesting a smooth scroll
 * until the first position is 0.
 */
package com.honeywell.his.ha.dc.app.alarm.chart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.datalog.ui.adapter.DataLogDetailAdapter;
import com.honeywell.his.ha.dc.framework.app.BaseFragment;

/**
 * Shows the header details of the event log passed in the fragment arguments.
 */
@SuppressLint("InflateParams")
public class EventHeadFragment extends BaseFragment
{


    private TextView startTimeText;

    private ListView listView;

    // dataLog
    private LogHeader eventHeader;
    private BaseDevice baseDevice;

    private DataLogDetailAdapter adapter;

    private ImageView scrollTopButton;


    /**
     * scroll to first
     */
    View.OnClickListener scrollTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (listView != null)
            {
                // Tells the layout listener to keep scrolling toward the top until it arrives.
                scrollingToTop = true;
                listView.smoothScrollToPosition(0);
            }
        }
    };


    /**
     * While set, the layout listener leaves the button alone and keeps scrolling toward position
     * 0. The listener clears it when position 0 is first.
     */
    private boolean scrollingToTop;

    /**
     * 绑定数据
     */
    private void bindData()
    {

        // A missing "headInfo" argument or a null start time shows N/A.
        startTimeText.setText(eventHeader == null || eventHeader.getStartTime() == null ? "N/A" : DateUtils.formatDate(DateUtils.getDatePattern(), eventHeader.getStartTime()));

        // The list is filled only when both the header and the device are present. Otherwise the
        // adapter stays null and the layout listener keeps the button hidden.
        if (listView != null && eventHeader != null && baseDevice != null)
        {

            adapter = new DataLogDetailAdapter(getActivity(), eventHeader, baseDevice, true);
            listView.setAdapter(adapter);
        }

    }

    /* (non-Javadoc)
     * @see com.honeywell.his.ha.dc.framework.app.BaseFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_log_device, container, false);

        startTimeText = (TextView) view.findViewById(R.id.start_time);


        listView = (ListView) view.findViewById(R.id.data_log_list);
        // Runs on every layout pass of the list. A scroll that stops short of the top is started
        // again on the next pass.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (scrollingToTop)
                        {
                            if(listView.getFirstVisiblePosition() == 0)
                            {
                                scrollingToTop = false;
                            }
                            else
                            {
                                listView.smoothScrollToPosition(0);
                            }

                        }
                        else
                        {
                            // The button shows when rows remain below the last visible one. For
                            // example, 30 rows with last position 9 gives 30 > 10, so it is
                            // visible.
                            if (adapter != null && adapter.getCount() > (listView.getLastVisiblePosition() + 1))
                            {
                                scrollTopButton.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                scrollTopButton.setVisibility(View.GONE);
                            }

                        }
                    }
                });


        // Parameter
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Either value is null when its key is missing from the arguments.
            eventHeader = (LogHeader) bundle.getSerializable("headInfo");
            baseDevice = (BaseDevice) bundle.getSerializable("baseDevice");

        }


        // Looked up before the first layout pass, which is the earliest point the listener can use
        // it.
        scrollTopButton = view.findViewById(R.id.back_top_button);
        scrollTopButton.setOnClickListener(scrollTopClickListener);


        // To bind adapter
        bindData();
        return view;
    }

}
