/*
 * Lets the user pick a device language and time zone, send them to the current device, and store
 * them once the device replies. onCreate binds the views, registers on the EventBus, restores
 * saved choices from the "data" preferences and starts a background load of the name lists from
 * JSON assets. The picker sheets write languageIndex, timeZoneValue and timeZoneName. Save sends
 * those three to the device through CMAPConnector and arms a 15-second timeout. handleEventBus
 * cancels the timeout and persists the choices on a non-empty result. Back and Cancel return
 * result 1000; a confirmed save returns 2000.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneAndLangActivity extends AppCompatActivity {

    private Button saveButton, cancelButton;
    private ImageButton backButton;
    private RelativeLayout languageLayout, timeZoneLayout;
    private TextView timeZoneText;
    private TextView languageText;

    /**
     * Language ID sent as selectLanguageIndex; "0" is also the fallback in restoreSettings.
     */
    private String languageIndex = "0";
    /**
     * Encoded offset: 700 plus the UTC offset in signed minutes. So "700" means UTC+00:00,
     * "+05:30" gives 1030 and "-03:00" gives 520.
     */
    private String timeZoneValue = "700";
    private Handler handler;
    /**
     * loadingDialog covers the background asset load. sendingDialog covers one Save until a reply,
     * the timeout or the no-device return.
     */
    private Dialog loadingDialog, sendingDialog;
    /**
     * Set when the timeout warning is shown and reset on each Save, so the warning appears at most
     * once per save.
     */
    private boolean timedOut = false;

    /**
     * Filled by loadLists once the background read finishes; until then the list is empty.
     */
    private ArrayList<String> timeZoneNames = new ArrayList<String>();
    private ArrayList<String> languageNames = new ArrayList<String>();
    private LinearLayout deviceLayout;
    /**
     * Shown label, sent as timeZone. The default matches the restoreSettings fallback and the
     * value "700".
     */
    private String timeZoneName = "(UTC +00:00)Africa/Abidjan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_zone_and_lang);

        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        backButton = findViewById(R.id.backButton);
        timeZoneText = findViewById(R.id.timeZoneText);
        languageText = findViewById(R.id.languageText);
        deviceLayout = findViewById(R.id.deviceLayout);
        languageLayout = findViewById(R.id.languageLayout);
        timeZoneLayout = findViewById(R.id.timeZoneLayout);


        handler = new Handler();
        // Registers this activity on the EventBus that carries CMAPRequest to handleEventBus. It
        // is paired with unregister in onDestroy.
        EventBusUtils.registerIfAbsent(this);

        // restoreSettings must run after the views are bound, since it sets their text. loadLists
        // runs last and shows the loading dialog.
        bindClickListeners();
        restoreSettings();
        loadLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so its warning dialog is not shown after the activity is gone.
        handler.removeCallbacks(timeoutTask);
        EventBusUtils.unregister(this);

    }

    /**
     * Reads the whole asset as a UTF-8 JSON array. For the time zone file the key argument is
     * ignored: names come from "TimeZoneName", ordered by encoded offset. For other files, each
     * object's value under key is added in file order. On an IOException or JSONException the
     * stack trace is printed and whatever was collected is returned. For the time zone file that
     * result is empty, because its list is built only after sorting.
     */
    private ArrayList<String> loadListFromAsset(String filename, String key) {

        ArrayList<String> list = new ArrayList<String>();

        List<TimeZoneItem> tzList = new ArrayList<>();
        try {
            InputStream is = getResources().getAssets().open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);

            if (filename.equals("src_app_config_temp_timezone.json")) {
                //
                // Sort timezone
                //
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String startOffsetFromUTC = jo.getString("startOffsetFromUTC");
                    Log.log(Log.LogLevel.DEBUG, "startOffsetFromUTC ========   ", startOffsetFromUTC);
                    // Offsets are read as "+HH:MM": "+05:15" gives sign "+", hours 5, minutes 15,
                    // value 315 and key 1015.
                    String sign = startOffsetFromUTC.substring(0, 1);
                    String hours = startOffsetFromUTC.substring(1, 3); // e.g. "05" of "+05:15"
                    String minutes = startOffsetFromUTC.substring(4, 6);
                    Integer value = Integer.valueOf(hours) * 60 + Integer.valueOf((minutes));
                    Log.log(Log.LogLevel.DEBUG, "value ========   ", String.valueOf(value));
                    String adjusted;
                    if (sign.equals("-")) {
                        adjusted = String.valueOf(700 - value);
                    } else {
                        adjusted = String.valueOf(700 + value);
                    }
                    // The false argument is not stored by TimeZoneItem.
                    tzList.add(new TimeZoneItem(jo.getString("TimeZoneName"), adjusted, false));
                }
                //sorting
                Collections.sort(tzList, new Comparator<TimeZoneItem>() {
                    @Override
                    public int compare(TimeZoneItem s1, TimeZoneItem s2) {
                        return Integer.parseInt(s1.getOffset()) - Integer.parseInt(s2.getOffset());
                    }
                });
                for (int i = 0; i < tzList.size(); i++) {
                    list.add(tzList.get(i).getTimeZoneName());
                }
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    list.add(jo.getString(key));
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1000 marks leaving without a save; a confirmed save uses 2000.
                setResult(1000);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1000);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first, so the no-device branch below must dismiss it.
                showSendingDialog();

                JSObject apiRequestData = new JSObject();

                apiRequestData.put("selectLanguageIndex", languageIndex);
                apiRequestData.put("selectTimeZone", timeZoneValue);
                apiRequestData.put("timeZone", timeZoneName);

                JSObject postData = new JSObject();
                postData.put("cmd", "cmd_device_findDevice");
                // Without a current device nothing is sent and the sending dialog is closed.
                BaseDevice currentDevice = DeviceManager.getInstance(TimeZoneAndLangActivity.this).getCurrentDevice();
                if (currentDevice == null) {
                    sendingDialog.dismiss();
                    return;
                }
                postData.put("deviceType", currentDevice.getDeviceClass().getCommonTitle());
                postData.put("requestData", apiRequestData);
                // Sends a cmd_device_findDevice notify carrying the device's common title and the
                // three current choices. Nothing is persisted until handleEventBus receives a
                // non-empty result.
                CMAPConnector.getInstance().sendNotify("sbc_native_request", postData);

                // Resets the one-warning flag for this save, then arms the 15000 ms timeout that
                // handleEventBus cancels when a reply arrives.
                timedOut = false;
                handler.postDelayed(timeoutTask, 15000);
            }
        });

        timeZoneLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {

                final BottomSheetDialog timeZoneSheet = new BottomSheetDialog(TimeZoneAndLangActivity.this);

                View sheetView = getLayoutInflater().inflate(R.layout.dialog_timezone_selection, null);
                timeZoneSheet.setContentView(sheetView);
                timeZoneSheet.show();


                ListView timeZoneListView = (ListView) sheetView.findViewById(R.id.timeZoneListView);
                // Returning true claims every event, so the ListView gets it only through the
                // explicit onTouchEvent call below. The parent is barred from intercepting from
                // finger down until finger up, so the list can scroll inside the sheet.
                timeZoneListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // Handle ListView touch events.
                        view.onTouchEvent(motionEvent);
                        return true;
                    }
                });

                // The adapter holds the list object current at opening time, so a sheet opened
                // before loadLists finishes stays empty.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TimeZoneAndLangActivity.this, android.R.layout.simple_spinner_item, timeZoneNames);

                timeZoneListView.setAdapter(adapter);

                timeZoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        String selected = adapter.getItem(i);

                        timeZoneText.setText(selected);
                        String timeStr;
                        // With the default "(UTC +00:00)Africa/Abidjan" the ")" sits at index 11,
                        // so the else branch reads characters 5 to 10, "+00:00". When ")" lies
                        // further right, the offset is read from characters 12 to 17. The value is
                        // then encoded as in loadListFromAsset, so "-03:00" gives 520.
                        if (selected.indexOf(")") > 11) {
                            timeStr = selected.substring(12, 18);
                        } else {
                            timeStr = selected.substring(5, 11);
                        }
                        String sign = timeStr.substring(0, 1);
                        String hours = timeStr.substring(1, 3); // e.g. "05" of "+05:15"
                        String minutes = timeStr.substring(4, 6);

                        Integer value = Integer.valueOf(hours) * 60 + Integer.valueOf((minutes));

                        if (sign.equals("-")) {
                            timeZoneValue = String.valueOf(700 - value);
                        } else {
                            timeZoneValue = String.valueOf(700 + value);
                        }

                        // These choices are stored only when the device confirms them in
                        // handleEventBus.
                        timeZoneName = selected;
                        timeZoneSheet.dismiss();
                    }
                });
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {

                final BottomSheetDialog languageSheet = new BottomSheetDialog(TimeZoneAndLangActivity.this);

                View sheetView = getLayoutInflater().inflate(R.layout.dialog_lang_selection, null);
                languageSheet.setContentView(sheetView);
                languageSheet.show();


                ListView languageListView = (ListView) sheetView.findViewById(R.id.languageListView);
                languageListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // Handle ListView touch events.
                        view.onTouchEvent(motionEvent);
                        return true;
                    }
                });

                // Read on the UI thread each time the sheet opens. Position i indexes both this ID
                // list and languageNames, which works because both come from Language.json in the
                // same order.
                ArrayList<String> languageCodes = loadListFromAsset("Language.json", "Language ID");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TimeZoneAndLangActivity.this, android.R.layout.simple_spinner_item, languageNames);

                languageListView.setAdapter(adapter);
                languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        languageText.setText(adapter.getItem(i));
                        // Stores the Language ID, not the list position; restoreSettings maps it
                        // back to a name.
                        languageIndex = languageCodes.get(i);
                        languageSheet.dismiss();
                    }
                });
            }
        });
    }

    private void loadLists() {
        showLoadingDialog();

        // Both assets are parsed off the UI thread. The results are swapped into the fields, and
        // the loading dialog closed, on the UI thread.
        new Thread() {
            public void run() {
                super.run();

                final ArrayList<String> languageList = loadListFromAsset("Language.json", "Language Name");
                final ArrayList<String> timeZoneList = loadListFromAsset("src_app_config_temp_timezone.json", "TimeZoneName");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        languageNames = languageList;
                        timeZoneNames = timeZoneList;
                    }
                });

            }
        }.start();
    }

    /**
     * Runs on the UI thread before loadLists and reads Language.json synchronously. The stored
     * index is a Language ID looked up in the ID list; an unknown value shows the first name.
     * Missing keys fall back to index "0", value "700" and the UTC+00:00 name.
     */
    private void restoreSettings() {
        ArrayList<String> languageList = loadListFromAsset("Language.json", "Language Name");
        ArrayList<String> languageCodes = loadListFromAsset("Language.json", "Language ID");
        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);

        String index = prefs.getString("languageIndex", "0");
        // The key is spelled "timeZoneVale" here and in saveSettings, and both must stay the same
        // for the value to round-trip.
        String value = prefs.getString("timeZoneVale", "700");
        String zoneName = prefs.getString("zoneName", "(UTC +00:00)Africa/Abidjan");

        int position = languageCodes.indexOf(index);
        languageText.setText(languageList.get(position >= 0 ? position : 0));
        timeZoneText.setText(zoneName);

        languageIndex = index;
        timeZoneValue = value;
        timeZoneName = zoneName;

        BaseDevice device = DeviceManager.getInstance(MCSApplication.getInstance().getApplicationContext()).getCurrentDevice();
        // The device section is hidden for models where DeviceType.isRaccoonIcon is true, and left
        // as laid out when no device is current.
        if (device != null) {
            if (DeviceType.isRaccoonIcon(device.getModelName())) {
                deviceLayout.setVisibility(View.GONE);
            } else {
                deviceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveSettings() {
        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        editor.putString("languageIndex", languageIndex);
        editor.putString("timeZoneVale", timeZoneValue);
        editor.putString("zoneName", timeZoneName);

        // commit writes the three values synchronously, before the success dialog is built.
        editor.commit();
    }

    /**
     * Fires 15 seconds after Save if no reply has removed it. The timedOut flag limits it to a
     * single warning per save.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!timedOut) {
                timedOut = true;

                // A reply that arrives after this warning still reaches handleEventBus and can
                // save.
                sendingDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(TimeZoneAndLangActivity.this);
                builder.setTitle(getString(R.string.screen_reader_warning));
                builder.setMessage(getString(R.string.error_try_again_later));
                builder.setPositiveButton(TimeZoneAndLangActivity.this.getString(com.getcapacitor.android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                builder.show();
            }
        }
    };

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.showMessage(this, getString(R.string.loading) + "...");
    }

    private void showSendingDialog() {
        sendingDialog = LoadingDialog.showMessage(this, getString(R.string.loading) + "...");
    }

    /**
     * POSTING delivers on the thread that posted the request. Every CMAPRequest ends the pending
     * Save: the timeout is removed and the sending dialog closed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest request) {
        String result = request.data.getString("result");

        // A response arrived, so the pending timeout warning is no longer needed
        handler.removeCallbacks(timeoutTask);

        sendingDialog.dismiss();

        // An empty result leaves the stored settings unchanged and keeps the screen open for
        // another try. Any other result saves, then waits for OK before returning 2000.
        if ("".equals(result)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TimeZoneAndLangActivity.this);
            builder.setTitle(getString(R.string.screen_reader_warning));
            builder.setMessage(getString(R.string.error_try_again_later));
            builder.setPositiveButton(getString(com.getcapacitor.android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            builder.show();
        } else {
            // Persisted only here, after the device has replied with a non-empty result.
            saveSettings();

            AlertDialog.Builder builder = new AlertDialog.Builder(TimeZoneAndLangActivity.this);
            builder.setTitle(getString(R.string.setting_saved));
            builder.setMessage(getString(R.string.please_reset_device_hints));
            builder.setPositiveButton(getString(com.getcapacitor.android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    setResult(2000);
                    finish();
                }
            });

            builder.show();
        }
    }
}
