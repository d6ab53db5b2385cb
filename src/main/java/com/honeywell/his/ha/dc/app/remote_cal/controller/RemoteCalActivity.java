/*
 * Runs a step-by-step sensor calibration screen for the device the device manager reports as
 * current. After an operator name is entered, a sensor service built for that device drives the
 * steps and reports back through the RemoteCalCallback methods. Each callback adds or updates item
 * views in a vertical list that normally ends in one placeholder and, at the end, a result view.
 * The bottom button's label doubles as state, because its click handler picks an action by
 * comparing the shown text with string resources. Methods marked @Subscribe receive event-bus
 * events that update the device header or close the loading dialog, and they set canExit, which
 * until then blocks back and close.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.app.remote_cal.view.ChooseGasBottleView;
import com.honeywell.his.ha.dc.app.remote_cal.view.DialogFactory;
import com.honeywell.his.ha.dc.app.remote_cal.view.InputDialog;
import com.honeywell.his.ha.dc.app.remote_cal.view.RemoteCalSubItemView;
import com.honeywell.his.ha.dc.app.remote_cal.view.RemoteResultSubView;
import com.honeywell.his.ha.dc.app.report.contoller.ReportDataActivity;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.CommandInfo;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;
import com.honeywell.his.ha.dc.model.calibration.CalibrationItem;
import com.honeywell.his.ha.dc.model.gas.GasRepository;
import com.honeywell.his.ha.dc.model.gas.SensorFactory;
import com.honeywell.his.ha.dc.model.gas.SensorService;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemoteCalActivity extends NavigationBarActivity implements RemoteCalCallback {
    private LinearLayout itemLayout;
    private TextView primaryText;
    private TextView statusText;
    private MyScrollView scrollView;
    private ImageView infoButton;
    private SensorService calManager;
    private DeviceManager deviceManager;
    private TextView modelText;
    private TextView serialText;
    private TextView noticeText;
    private BaseDevice device;
    private AlertDialog gasDialog;
    private AlertDialog retryDialog;
    private AlertDialog nameDialog;
    private AlertDialog errorDialog;
    private AlertDialog gasBottleDialog;
    private ImageView deviceIcon;
    /**
     * Filled from the gas repository each time the bottle chooser opens; buildGasItems reads this
     * list, so the chooser must have run first.
     */
    private List<GasBottle> gasModels;
    private boolean calPending;
    /**
     * Counts onStepChanged ticks; onDeviceStateChanged reads it to gate its work and resets it to
     * 0 once it acts.
     */
    private int progressCount = 0;
    private InputDialog resultDialog;
    private LoadingDialog loadingDialog;
    /**
     * Read by the back button and the toolbar close icon; only enableExit sets it true.
     */
    private boolean canExit = false;
    /**
     * Created while the activity is built, so delayed tasks posted to it run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by startCalibration so the default branch of onDisconnected stops resuming the flow
     * afterwards.
     */
    private boolean flowStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_remote_cal);
        this.setupResideMenu();
        this.setupNavigation();
        this.bindViews();
        this.deviceManager = DeviceManager.getInstance(this.getApplicationContext());
        this.device = this.deviceManager.getCurrentDevice();
        // Needs both a current device and a live connection to its address; the header choice
        // below reuses this value.
        boolean connected = this.device != null && this.deviceManager.isAddressConnected(this.device.getAddress());
        if(this.device != null && connected) {
            // The sensor service exists only on this branch; on the other branch calManager stays
            // null and the dialog's OK closes the screen.
            this.calManager = SensorFactory.createSensor(this.device, this);
            // The name dialog comes first; its confirm handler adds the first placeholder and
            // starts the service's timer.
            this.showNameDialog();
            // showStatusAction leaves this button disabled until onDeviceStateChanged enables it.
            // Its label matches neither of the two texts the click handler tests for, so a click
            // opens the retry dialog.
            this.showStatusAction(this.getString(R.string.calibration_retry_confirm_yes));
        } else {
            DialogUtils.showSingleButtonDialog(this, null, this.getString(R.string.checkdevice_reconnect_detection_title), this.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    RemoteCalActivity.this.finish();
                }
            });
        }

        BaseDevice currentDevice = this.device;
        // Maps to updateDeviceState: 3 shows the connected view, 2 the disconnected view and 1 the empty view.
        int icontype = currentDevice == null ? 1 : 2;
        if(currentDevice != null && connected)
        {
            icontype = 3;
        }

        this.updateDeviceState(icontype);
    }

    private void setupNavigation() {
        this.setToolbarTitle(this.getString(R.string.sensor_calibration), this.getResources().getColor(R.color.black1), R.mipmap.ic_close_blue);
        this.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on close are ignored until enableExit runs at the end of the flow.
                if(RemoteCalActivity.this.canExit) {
                    RemoteCalActivity.this.finish();
                }

            }
        });
        this.title.setTextColor(this.activity.getResources().getColor(R.color.dark_blue_normal));
        // The toolbar icon stays hidden until enableExit shows it again.
        this.setIconVisibility(View.GONE);
    }

    private void bindViews() {
        this.itemLayout = (LinearLayout)this.findViewById(R.id.layout_content);
        this.scrollView = (MyScrollView)this.findViewById(R.id.content_scrollView);
        this.primaryText = (TextView)this.findViewById(R.id.tv_posLabel);
        this.statusText = (TextView)this.findViewById(R.id.tv_status);
        this.deviceIcon = (ImageView)this.findViewById(R.id.iv_deviceIcon);
        this.infoButton = (ImageView)this.findViewById(R.id.iv_infoIcon);
        this.modelText = (TextView)this.findViewById(R.id.tv_deviceName);
        this.serialText = (TextView)this.findViewById(R.id.tv_deviceSN);
        this.noticeText = (TextView)this.findViewById(R.id.tv_warn);
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device details open only while the manager still reports a current device.
                if(RemoteCalActivity.this.deviceManager != null && RemoteCalActivity.this.deviceManager.getCurrentDevice() != null) {

                    Intent intent = new Intent(RemoteCalActivity.this.activity, DeviceInfoActivity.class);
                    RemoteCalActivity.this.startActivity(intent);

                }
            }
        });
    }

    private void clearLastItemState() {
        // The last child is normally the placeholder, so count minus 2 is the newest real item.
        // Example: with children [item, item, placeholder] this picks index 1.
        RemoteCalSubItemView item = (RemoteCalSubItemView)this.itemLayout.getChildAt(this.itemLayout.getChildCount() - 2);
        item.hideTimer();
    }

    private void showNameDialog() {
        this.nameDialog = DialogUtils.showPhoneInputDialog(this.activity, this.getString(R.string.bump_ca_dialog_title), this.activity.getString(R.string.project_number_default), new DialogUtils.TextInputListener() {
            @Override
            public void onConfirm(View view, String input) {
                // The entered text is stored as the operator before any calibration step is sent.
                ProtocolManager.getInstance(RemoteCalActivity.this.activity).updateOperator(input);
                RemoteCalActivity.this.addPlaceholder(RemoteCalActivity.this.itemLayout);
                // Kept in a field so onConnected, the finish and stop events and the debug event
                // can later close or retitle it.
                RemoteCalActivity.this.loadingDialog = LoadingDialog.showMessage(RemoteCalActivity.this.activity, RemoteCalActivity.this.getString(R.string.calibration_preparing));
                if(RemoteCalActivity.this.calManager != null) {
                    RemoteCalActivity.this.calManager.refreshTimer();
                }

            }
        }, "");
    }

    private void addPlaceholder(LinearLayout layout) {
        // Clearing first keeps at most one placeholder, at the end of the list.
        this.removePlaceholders();
        RemoteCalSubItemView placeholder = this.createPlaceholderItem();
        layout.addView(placeholder);
    }

    /**
     * Returns false, and adds no view, when the service's new item has no gas models. The
     * placeholder is already gone in that case, which leaves the list without one. On success it
     * adds the item and then a fresh placeholder, so the placeholder stays last.
     */
    private boolean addCalItem(byte calType, boolean first) {
        this.removePlaceholders();
        CalTypeItem calItem = this.calManager.addCalType(calType, first);
        if(calItem.getCalGasModelList().size() == 0) {
            return false;
        } else {
            RemoteCalSubItemView itemView = new RemoteCalSubItemView(this, false);
            itemView.updateView(calItem);
            this.itemLayout.addView(itemView);
            RemoteCalSubItemView placeholder = this.createPlaceholderItem();
            this.itemLayout.addView(placeholder);
            return true;
        }
    }

    private void setItemTimer(int seconds) {
        // Uses the same count minus 2 choice as clearLastItemState, so the timer lands on the
        // newest real item.
        RemoteCalSubItemView item = (RemoteCalSubItemView)this.itemLayout.getChildAt(this.itemLayout.getChildCount() - 2);
        item.setTimerView(seconds);
    }

    private void startCalibration() {
        // Set before onDisconnected is called below, so that call's default branch returns instead
        // of resuming again.
        this.flowStarted = true;
        this.addCalItem((byte)2, true);
        this.onDisconnected();
        this.updateItemProgress(0, true);
        this.clearPendingItem();
        this.showResultView();
    }

    private void continueFlow() {
        // Chooses the next action from the service's current step. Step 0 starts a type 4 item as
        // the first item, step 1 opens the bottle chooser, and any other step shows the result
        // view if the service is ready, or otherwise the chooser.
        switch(this.calManager.getCurrentStep()) {
            case 0:
                this.startCalFlow((byte)4, true);
                break;
            case 1:
                this.showGasBottleChooser();
                break;
            default:
                if(this.calManager.isReady()) {
                    this.showResultView();
                } else {
                    this.showGasBottleChooser();
                }
        }

    }

    private void resumeCalibration() {
        // Both gas dialogs are closed before the list is refreshed, so no chooser remains over the
        // result or status button.
        this.dismissDialog(this.gasDialog);
        this.dismissDialog(this.gasBottleDialog);
        this.clearPendingItem();
        if(this.calManager.isReady()) {
            this.showResultView();
        } else {
            // This label sends the next status click to continueFlow; enabling follows because
            // showStatusAction disables the button.
            this.showStatusAction(this.getString(R.string.calibration_status_btn1));
            this.setViewEnabled(this.statusText, true);
        }

    }

    private void showGasBottleChooser() {
        // This guard keeps a second span dialog from opening while one is still showing.
        if(this.gasDialog == null || !this.gasDialog.isShowing()) {
            // With toEnd false, scrollToItem targets two items above the last child.
            this.scrollToItem(this.itemLayout.getChildCount() - 1, false);
            this.gasModels = GasRepository.getInstance().getGasList();
            if(this.gasModels.size() == 0) {
                // With no bottles stored, the only way on is this dialog's OK, which runs
                // startCalibration.
                this.gasDialog = DialogUtils.showSingleButtonDialog(this, this.getString(R.string.calibration_gas_empty_title), this.getString(R.string.calibration_gas_empty_comment), this.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasDialog);
                        RemoteCalActivity.this.startCalibration();
                    }
                });
            } else {
                final CalibrationGroup group = this.calManager.getProbeType();
                // When the probe group has nothing in either list there is nothing to choose, so
                // the flow goes straight to the result view.
                if(group.getItems().size() == 0 && group.getOtherItems().size() == 0) {
                    this.showResultView();
                } else {
                    this.gasDialog = DialogFactory.createSpanDialog(this, group, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first button asks for a restart through the retry dialog, with
                            // restart true.
                            RemoteCalActivity.this.calPending = true;
                            RemoteCalActivity.this.showRetryDialog(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the group has an "other" entry selected, the chooser offers only
                            // bottles that hold exactly one gas.
                            boolean onlySingleGas = group.hasSelectedOther();
                            List gasItems = RemoteCalActivity.this.buildGasItems(onlySingleGas);
                            // When no bottle qualifies, both dialogs close and the step advances
                            // with no bottle chosen, after a type 2 item that is not first.
                            if(gasItems.size() == 0) {
                                RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasBottleDialog);
                                RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasDialog);
                                RemoteCalActivity.this.addCalItem((byte)2, false);
                                RemoteCalActivity.this.calManager.advanceStep(false);
                            } else {
                                RemoteCalActivity.this.gasBottleDialog = DialogFactory.createChooseGasBottleDialog(RemoteCalActivity.this, gasItems, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasBottleDialog);
                                    }
                                }, new ChooseGasBottleView.BottleSelectListener() {
                                    @Override
                                    public void onBottleSelected(Object selected) {
                                        // The chooser hands back one of the EntryState objects
                                        // built by buildGasItems, so this cast relies on that
                                        // list.
                                        RemoteCalActivity.this.calManager.setStepListener((EntryState)selected);
                                        RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasBottleDialog);
                                        RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.gasDialog);
                                        // Once the bottle is passed to the service, both dialogs
                                        // are closed before the type 2 command is sent.
                                        RemoteCalActivity.this.startCalFlow((byte)2, false);
                                    }
                                }, RemoteCalActivity.this.calManager.getSpanSensors());
                            }

                        }
                    });
                }

            }
        }
    }

    // When only single-gas bottles are wanted, bottles with several gases are skipped.
    private List<EntryState> buildGasItems(boolean onlySingleGas) {
        // Keeps repository order and wraps each kept bottle in an unflagged EntryState. Example:
        // bottles with 1, 3 and 1 gases give three entries, or two when onlySingleGas is true.
        ArrayList items = new ArrayList();
        Iterator iterator = this.gasModels.iterator();

        while(true) {
            GasBottle bottle;
            do {
                // The inner loop skips rejected bottles; the method returns only here, when the
                // iterator runs out.
                if(!iterator.hasNext()) {
                    return items;
                }

                bottle = (GasBottle)iterator.next();
            } while(onlySingleGas && bottle.getGasList().size() != 1);

            EntryState entry = new EntryState();
            entry.setFlagged(false);
            entry.setItem(bottle);
            items.add(entry);
        }
    }

    private void startCalFlow(byte calType, boolean first) {
        // The command is sent only after the item view exists. When no item is added, control
        // passes to continueFlow, which picks the next action from the service's current step.
        if(this.addCalItem(calType, first)) {
            this.scrollToItem(this.itemLayout.getChildCount() - 1, false);
            // Both buttons show, disabled, until onDeviceStateChanged enables them.
            this.showDualStatus(this.getString(R.string.calibration_retry_confirm_yes), this.getString(R.string.calibration_manual_title));
            this.calManager.sendCalCommand(calType);
        } else {
            this.continueFlow();
        }

    }

    private void showRetryDialog(final boolean restart) {
        // The title is filled with the name given by the service's current title resource.
        this.retryDialog = DialogUtils.showConfirmDialog(this, this.getString(R.string.calibration_retry_title, new Object[]{this.getString(this.calManager.getTitleResId())}), this.getString(R.string.calibration_confirm), this.getString(R.string.calibration_retry_confirm_yes), new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                if(restart) {
                    // A restart adds a new type 2 item marked as first before the service is told
                    // to advance.
                    RemoteCalActivity.this.addCalItem((byte)2, true);
                }

                RemoteCalActivity.this.calManager.advanceStep(restart);
            }
        }, this.getString(R.string.calibration_retry_confirm_no), new DialogUtils.DialogClickListener() {
            @Override
            public void onClick(View view) {
                RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.retryDialog);
            }
        });
    }

    private void updateItemProgress(int step, boolean success) {
        // Walks back from the end, past placeholders, and updates only the newest real item with
        // the model from updateCalStatus. Example: [A, B, placeholder] updates B. If the list
        // holds only placeholders, nothing changes.
        for(int i = this.itemLayout.getChildCount() - 1; i >= 0; --i) {
            RemoteCalSubItemView item = (RemoteCalSubItemView)this.itemLayout.getChildAt(i);
            if(!item.isPlaceholder()) {
                item.setCurrentResultModel(this.calManager.updateCalStatus(step, success));
                break;
            }
        }

    }

    private void clearPendingItem() {
        // Uses the same backward walk as updateItemProgress, but sets the service's current
        // calibration type on that item instead.
        for(int i = this.itemLayout.getChildCount() - 1; i >= 0; --i) {
            RemoteCalSubItemView item = (RemoteCalSubItemView)this.itemLayout.getChildAt(i);
            if(!item.isPlaceholder()) {
                item.setCurrentResultModel(this.calManager.getCurrentCalType());
                break;
            }
        }

    }

    /**
     * Removes only placeholder views. It walks backwards so a removal does not shift children
     * still to be visited.
     */
    private void removePlaceholders() {
        for(int i = this.itemLayout.getChildCount() - 1; i >= 0; --i) {
            View child = this.itemLayout.getChildAt(i);
            if(child instanceof RemoteCalSubItemView && ((RemoteCalSubItemView)child).isPlaceholder()) {
                this.itemLayout.removeView(child);
            }
        }

    }

    private RemoteCalSubItemView createPlaceholderItem() {
        // Each call builds a new model, so no two placeholders share a CalTypeItem.
        CalTypeItem calItem = new CalTypeItem();
        calItem.setCalProcessStep(0);
        calItem.setCalFlag(1);
        RemoteCalSubItemView placeholder = new RemoteCalSubItemView(this, true);
        placeholder.updateView(calItem);
        return placeholder;
    }

    private void showResultView() {
        // The placeholder is removed so that the result view becomes the last child.
        this.removePlaceholders();
        // The service is started before its record is read for the result view.
        this.calManager.start();
        RemoteResultSubView resultView = new RemoteResultSubView(this, this.calManager.getCalRecord());
        this.itemLayout.addView(resultView);
        this.showStatusAction(this.getString(R.string.calibration_submit));
        // toEnd true scrolls to the full index, that is, to the result view itself.
        this.scrollToItem(this.itemLayout.getChildCount() - 1, true);
        this.calManager.completeCalibration();
        this.setViewEnabled(this.statusText, true);
        // This replaces any earlier dialog held in loadingDialog; the finish and stop events close
        // whichever one is current.
        this.loadingDialog = LoadingDialog.showMessage(this, this.getString(R.string.calibration_loading));
        int delay = 1500;
        // 1500 ms after the result view appears, the service is asked to refresh its data on the
        // main thread.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteCalActivity.this.calManager.refreshData();
            }
        }, (long)delay);
    }

    private void scrollToItem(final int index, final boolean toEnd) {
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the scroll view so it runs after layout, when measured heights exist.
                // Every item is taken to be as tall as child 1 (child 0 when it is the only one).
                // Example: index 5 with toEnd false gives position 3; at 200 px per item
                // the offset is 600 px.
                int position = toEnd?index:index- 2;
                // A step that adds no item (no sensor takes that kind) has already removed the
                // placeholder, which can leave a single child.
                View reference = RemoteCalActivity.this.itemLayout.getChildAt(1);
                if (reference == null) {
                    reference = RemoteCalActivity.this.itemLayout.getChildAt(0);
                }
                if (reference == null) {
                    return;
                }
                int itemHeight = reference.getMeasuredHeight();
                int offset = itemHeight * position;
                RemoteCalActivity.this.scrollView.smoothScrollTo(0, offset);
            }
        });
    }

    /**
     * Also takes the InputDialog and LoadingDialog fields, which compile here only as AlertDialog
     * subtypes; null is ignored.
     */
    private void dismissDialog(AlertDialog dialog) {
        if(dialog != null) {
            dialog.dismiss();
        }

    }

    private void setViewEnabled(TextView view, boolean enabled) {
        // Both flags are set because a later setOnClickListener turns clickable back on, and then
        // only enabled false stops clicks.
        view.setClickable(enabled);
        view.setEnabled(enabled);
    }

    private void enableExit() {
        this.canExit = true;
        this.setIconVisibility(View.VISIBLE);
    }

    private void showStatusAction(String text) {
        // Single-button mode: the primary text hides and the status text becomes the only action,
        // disabled until a callback enables it.
        this.primaryText.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(text);
        this.setViewEnabled(this.statusText, false);
        // Each call replaces the listener, so only the latest label's dispatch applies.
        this.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the label. Step label: continueFlow. Submit label: opens
                // the report with the device model name and the record's report time. Any other
                // text: a retry dialog without restart.
                if(RemoteCalActivity.this.statusText.getText().toString().equals(RemoteCalActivity.this.getString(R.string.calibration_status_btn1))) {
                    RemoteCalActivity.this.continueFlow();
                } else if(RemoteCalActivity.this.statusText.getText().toString().equals(RemoteCalActivity.this.getString(R.string.calibration_submit))) {
                    Intent intent = new Intent(RemoteCalActivity.this, ReportDataActivity.class);
                    intent.putExtra("device_Name", RemoteCalActivity.this.device.getModelName());
                    intent.putExtra("report", RemoteCalActivity.this.calManager.getCalRecord().getReportTime());
                    RemoteCalActivity.this.startActivity(intent);
                    // The new screen keeps the current one in place while the report opens with
                    // the slide_out_down animation.
                    RemoteCalActivity.this.overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                } else {
                    RemoteCalActivity.this.showRetryDialog(false);
                }

            }
        });
    }

    private void showDualStatus(String primary, String status) {
        this.primaryText.setVisibility(View.VISIBLE);
        // Both buttons start disabled, and onDeviceStateChanged enables them once the device is
        // neither running nor locked.
        this.setViewEnabled(this.primaryText, false);
        this.statusText.setVisibility(View.VISIBLE);
        this.setViewEnabled(this.statusText, false);
        this.primaryText.setText(primary);
        this.statusText.setText(status);
        this.primaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteCalActivity.this.showRetryDialog(false);
            }
        });
        this.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteCalActivity.this.onLoading();
                // At step 1 the service is stopped; at any other step it is reset. In both cases
                // the button is disabled first through onLoading.
                if(RemoteCalActivity.this.calManager.getCurrentStep() != 1) {
                    RemoteCalActivity.this.calManager.reset();
                } else {
                    RemoteCalActivity.this.calManager.stop();
                }

            }
        });
    }

    private void updateDeviceState(int state) {
        // Values other than 1, 2 and 3 leave the header as it is.
        switch(state) {
            case 1:
                this.showEmptyState();
                break;
            case 2:
                this.showDisconnectedState();
                break;
            case 3:
                this.showConnectedState();
                break;
            default:
        }

    }

    private void showConnectedState() {
        // Needs a non-null device; onCreate and the connect event choose state 3 only when one
        // exists.
        this.deviceIcon.setBackgroundResource(this.device.getDeviceClass().getIconID());
        this.infoButton.setVisibility(View.VISIBLE);
        this.modelText.setText(this.device.getModelNumber());
        this.serialText.setText(this.device.getSerialNumber());
        this.noticeText.setVisibility(View.GONE);
    }

    private void showDisconnectedState() {
        this.deviceIcon.setBackgroundResource(R.drawable.ic_default);
        this.infoButton.setVisibility(View.GONE);
        // Also reads the device, so state 2 is only chosen when the device is known.
        this.modelText.setText(this.device.getModelNumber());
        this.serialText.setText(this.device.getSerialNumber());
        this.noticeText.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        this.deviceIcon.setImageResource(R.drawable.ic_calling);
        this.infoButton.setVisibility(View.GONE);
        this.modelText.setText(this.getString(R.string.calibration_title));
        this.serialText.setText(this.getString(R.string.h2s_long_press));
        this.noticeText.setVisibility(View.GONE);
    }

    @Override
    public void onPaired() {
    }

    @Override
    public void onDeviceStateChanged(int step, boolean running, boolean locked) {
        // Only reacts once enough timer ticks have passed or for early steps.
        if(this.progressCount > 10 || step < 10) {
            // Example: running false and locked false enable both buttons; locked disables only
            // the status button; running without locked changes nothing but still resets the
            // counter.
            if(!running && !locked) {
                this.setViewEnabled(this.statusText, true);
                this.setViewEnabled(this.primaryText, true);
            } else if(locked) {
                this.setViewEnabled(this.statusText, false);
            }

            this.progressCount = 0;
        }

    }

    @Override
    public void onLoading() {
        // Hides the newest item's timer, then disables the status text without changing its
        // clickable flag.
        this.onReady();
        this.statusText.setEnabled(false);
    }

    @Override
    public void onConnected() {
        // Expects the loading dialog that the name dialog's confirm opened to exist already.
        this.loadingDialog.dismiss();
    }

    @Override
    public void onDisconnected() {
        // Each branch first refreshes the newest real item with step 0 as a success. Step 0 then
        // starts a type 4 item, step 1 opens the chooser, and other steps resume the calibration
        // only while flowStarted is false.
        switch(this.calManager.getCurrentStep()) {
            case 0:
                this.updateItemProgress(0, true);
                this.clearPendingItem();
                this.startCalFlow((byte)4, true);
                break;
            case 1:
                this.updateItemProgress(0, true);
                this.clearPendingItem();
                this.showGasBottleChooser();
                return;
            default:
                if(this.flowStarted) {
                    return;
                }

                this.updateItemProgress(0, true);
                this.resumeCalibration();
        }

    }

    @Override
    public void onReady() {
        this.clearLastItemState();
    }

    @Override
    public void onProbeTypeReply() {
        // A busy service ends the screen through an error dialog; otherwise a type 1 item is added
        // as the first item.
        if(this.calManager.isBusy()) {
            DialogUtils.showSingleButtonDialog(this, this.getString(R.string.calibration_error_title), this.getString(R.string.calibration_error_comment), this.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    RemoteCalActivity.this.finish();
                }
            });
        } else {
            this.addCalItem((byte)1, true);
        }

    }

    @Override
    public void onNoSensors() {
        this.finish();
    }

    @Override
    public void onDataLoaded(List<String> names) {
        // The first call builds the dialog from the given names. Later calls only show that same
        // dialog again, so later names are not used, and nothing is shown while the activity is
        // finishing.
        if(this.resultDialog == null) {
            this.resultDialog = InputDialog.showInputDialog(this.activity, names, new InputDialog.ValuesCallback() {
                @Override
                public void onValuesConfirmed(Map<String, Float> values) {
                    // A null map closes the dialog without applying anything to the service.
                    if(values != null) {
                        RemoteCalActivity.this.calManager.applyValues(values);
                    }

                    RemoteCalActivity.this.dismissDialog(RemoteCalActivity.this.resultDialog);
                }
            });
        } else if(!this.activity.isFinishing()) {
            this.resultDialog.show();
        }

    }

    @Override
    public void onStepChanged(int seconds) {
        // Each tick raises the counter that lets onDeviceStateChanged act after more than 10 ticks
        // at late steps.
        ++this.progressCount;
        this.setItemTimer(seconds);
    }

    @Override
    public void onCancel() {
        // Exit is allowed before the error dialog opens; the check keeps a second copy from
        // opening while one is showing.
        this.enableExit();
        if(this.errorDialog == null || !this.errorDialog.isShowing()) {
            this.errorDialog = DialogUtils.showSingleButtonDialog(this, this.getString(R.string.calibration_error_title), this.getString(R.string.calibration_error_comment), this.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    RemoteCalActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void onProgress(int step) {
        // The newest real item is marked with this step as not successful, and then the step
        // button is offered, enabled, so that continueFlow can run.
        this.updateItemProgress(step, false);
        this.clearPendingItem();
        this.showStatusAction(this.getString(R.string.calibration_status_btn1));
        this.setViewEnabled(this.statusText, true);
    }

    @Subscribe
    public void onBLECMDFinishEventReceived(CommandInfo event) {
        // The event's progress text is saved as the report time that the submit button later
        // passes to the report screen.
        this.enableExit();
        this.calManager.saveReportTime(event.getProgressText());
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        this.setViewEnabled(this.statusText, true);
    }

    @Subscribe
    public void onBLECMDStopEventReceived(DeviceError event) {
        this.enableExit();
        // A stop saves an empty report time and leaves the status button disabled, even though
        // exit becomes allowed.
        this.calManager.saveReportTime("");
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        this.setViewEnabled(this.statusText, false);
    }

    @Subscribe
    public void onBLEDisConnectedEventReceived(ReadyStateHolder event) {
        BaseDevice eventDevice = event.getDevice();
        // Events are matched to this screen's device by serial number; events for other devices
        // are ignored.
        if(this.device != null && eventDevice != null && eventDevice.getSerialNumber().equals(this.device.getSerialNumber())) {
            this.updateDeviceState(2);
        }

    }

    @Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder event) {
        BaseDevice eventDevice = event.getBaseDevice();
        if(this.device != null && eventDevice != null && eventDevice.getSerialNumber().equals(this.device.getSerialNumber())) {
            this.updateDeviceState(3);
        }

    }

    @Subscribe
    public void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent event) {
        BaseDevice eventDevice = event.getBaseDevice();
        if(this.device != null && eventDevice != null) {
            // Only a change to not-ready for the same address clears the header to the empty view.
            if(!event.isReady() && this.device.getAddress().equals(eventDevice.getAddress())) {
                this.updateDeviceState(1);
            }
        }
    }

    @Subscribe
    public void onRemoteCalibrationProcessDebugEventReceived(CalibrationItem event) {
        // The event's generic fields are read as model name, address, step and detail, and both
        // model name and address must match the current device.
        String modelName = event.getCode();
        String address = event.getLabel();
        String step = event.getTitle();
        String detail = event.getUnit();
        if(modelName != null && modelName.equals(this.device.getModelName())) {
            if(address != null && address.equals(this.device.getAddress())) {
                if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    // Example: step "3" and detail "ok" give "Step: 3---ok"; an empty step gives
                    // "---ok".
                    String message = (StringUtil.isEmpty(step)?"":"Step: " + step) + (StringUtil.isEmpty(detail)?"":"---" + detail);
                    // A selected event replaces the loading dialog with a notice whose Ok closes
                    // the screen; otherwise only the message text changes.
                    if(event.isSelected()) {
                        this.dismissDialog(this.loadingDialog);
                        LoadingDialog.showAction(this.activity, "Notice", "Ok", message, new LoadingDialog.ButtonListener() {
                            @Override
                            public void onAction(View view) {
                                RemoteCalActivity.this.finish();
                            }
                        });
                    } else {
                        this.loadingDialog.setMessageText(message);
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until enableExit has run.
        if(this.canExit) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs are closed before the screen goes away, and the service, if one was created,
        // releases its resources.
        this.dismissDialog(this.gasDialog);
        this.dismissDialog(this.retryDialog);
        this.dismissDialog(this.nameDialog);
        this.dismissDialog(this.errorDialog);
        this.dismissDialog(this.resultDialog);
        this.dismissDialog(this.loadingDialog);
        if(this.calManager != null) {
            this.calManager.releaseResources();
        }

    }
}
