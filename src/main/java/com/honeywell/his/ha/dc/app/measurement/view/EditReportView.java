/*
 * Edits one report, a LegacyMeasureTable, whose measurements are listed below a header row in a
 * HeaderedListAdapter. Rows can be dragged to reorder, and measurements added from a bottom dialog
 * of all stored measurements, only while the model's isCanEdit() returns false. Clicking a row
 * removes it, and tapping the header title opens a rename dialog. The save button writes the
 * report through MeasurementReportDao and reports to the EditReportViewCallback. bindReportData
 * rebinds the view to another model and adjusts the button labels and visibility.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTableList;
import com.honeywell.his.ha.dc.c.l.adapter.HeaderedListAdapter;
import com.honeywell.his.ha.dc.c.l.adapter.MeasurementAdapter;
import com.honeywell.his.model.wrapper.FileToggle;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditReportView extends FrameLayout {
    /**
     * Decides for each touch whether the list lets a nested RecyclerView handle it; initViews sets
     * it on measureList.
     */
    private MyRecyclerView.TouchInterceptor touchCallback;
    private Context context;
    private EditReportViewCallback callback;
    private TextView addButton, confirmButton;
    private View.OnClickListener addClickListener, confirmClickListener;
    private HeaderedListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private HeaderedListAdapter.ItemClickListener itemActionListener;

    private MyRecyclerView measureList;
    /**
     * Created on the first showBottomDialog call and reused after that.
     */
    private CustomDialog bottomDialog;
    private MyCheckBox selectAllCheckBox;
    private RecyclerView dialogList;
    private LinearLayout bottomDialogView;
    private MeasurementAdapter dialogAdapter;
    private AlertDialog alertDialog;
    private LinearLayout editLayout;

    private boolean newReport = false; //当前为添加报告还是修改报告
    /**
     * Replaced by bindReportData. Its data list is what the adapter, the bottom dialog and the
     * save path read and write.
     */
    private LegacyMeasureTable reportDataModel;

    /**
     * 0 until the first tap on detailLayout, then alternates between 1 and 2. The adapter receives
     * it as the detail state.
     */
    private int detailState = 0;
    private LinearLayout detailLayout;

    public static interface EditReportViewCallback {
        void onAdd();

        void onConfirm(boolean isNewReport);

        void onCancel();
    }

    /**
     * initListeners must run first, because initViews hands touchCallback, itemActionListener, the
     * two click listeners and itemTouchHelper to the views, and all of them are built there.
     */
    public EditReportView(Context context, EditReportView.EditReportViewCallback callback, LegacyMeasureTable dataModel) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.reportDataModel = dataModel;

        initListeners();
        initViews();
    }

    /**
     * Builds the dialog content once and reuses it. Every call then unchecks select-all and
     * reloads the records, so reopening the dialog reflects the current report. A stored
     * measurement counts as already in the report when both its name and its time match one there,
     * and such entries are disabled. With stored measurements X and Y and a report holding X, the
     * dialog lists X disabled and Y enabled.
     */
    private View getAndInitBottomDialogContentView() {
        if (bottomDialogView == null) {
            bottomDialogView = new LinearLayout(context);
            bottomDialogView.setBackgroundColor(context.getResources().getColor(R.color.bg));
            bottomDialogView.setOrientation(LinearLayout.VERTICAL);
            View.inflate(context, R.layout.display_selected_report, bottomDialogView);
            final TextView done = (TextView) bottomDialogView.findViewById(R.id.done);
            selectAllCheckBox = bottomDialogView.findViewById(R.id.cb_selectall);
            TextView selectAllTxt = bottomDialogView.findViewById(R.id.tv_selectall);
            selectAllTxt.setText(context.getResources().getString(R.string.select_all));

            // This inner done button only closes the dialog. Adding the checked items happens in
            // the title dialog's listener set up in showBottomDialog.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditReportView.this.bottomDialog.dismiss();
                }
            });
            if (dialogList == null) {
                // The cast requires the context to be an Activity.
                dialogList = new RecyclerView((Activity) context);
                dialogList.setLayoutManager(new LinearLayoutManager(context));
            }
            // Detaches the list from any previous parent before it is added to the content view.
            if (dialogList != null && dialogList.getParent() != null) {
                ViewGroup parent = (ViewGroup) dialogList.getParent();
                parent.removeView(dialogList);
            }
            dialogAdapter = createDialogAdapter();
            dialogAdapter.bindSelectAll(selectAllCheckBox);
            dialogList.setAdapter(dialogAdapter);
            bottomDialogView.addView(dialogList);
        }
        selectAllCheckBox.setChecked(false);
        List<FileToggle> converted = new ArrayList<>();
        List<MeasureTable> reports = new MeasurementReportDao(context).getAllMeasurements();
        for (MeasureTable report : reports) {
            FileToggle ft = new FileToggle(report, false);
            boolean containsReport = false;
            // Reads getData() without the null check that initViews makes.
            for (MeasureTable existedReport : reportDataModel.getData().getMeasureTableData()) {
                if (existedReport.getName().equals(report.getName()) && existedReport.getTime() == report.getTime()) {
                    containsReport = true;
                    break;
                }
            }
            ft.setEnabled(!containsReport);
            converted.add(ft);
        }
        dialogAdapter.setRecords(converted);
        return bottomDialogView;
    }

    private void initItemTouchHelper() {
        // Rows can be dragged in four directions and never swiped. Neither the header nor any row
        // moves while the model's isCanEdit() returns true.
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.Callback() {

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) { // 滑动或者拖动的时候，标记被选中的条目
                            viewHolder.itemView.setBackgroundColor(EditReportView.this.context.getResources().getColor(R.color.bg_drag));// 改变颜色
                        }
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        viewHolder.itemView.setBackgroundColor(0);// 恢复颜色
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcvh, RecyclerView.ViewHolder tarvh) {
                        if (reportDataModel.isCanEdit()) {
                            return false;
                        }
                        // Adapter positions count the header at 0, so a row's data index is its
                        // position minus one.
                        int fromPosition = srcvh.getAdapterPosition();
                        int toPosition = tarvh.getAdapterPosition();
                        if (toPosition == 0) {// 拖动到Header被忽略，防止覆盖掉Header
                            return true;
                        }
                        // adapter positions are shifted by one because of the header
                        if (fromPosition < toPosition) {
                            // Adjacent swaps walk the dragged item from its data index to the
                            // target's. Moving adapter position 1 to 3 swaps data (0, 1) then (1,
                            // 2), so the first item ends third. Moving 3 to 1 swaps (2, 1) then
                            // (1, 0), taking the third item to the front.
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(adapter.getItems(), i - 1, i);
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(adapter.getItems(), i - 1, i - 2);
                            }
                        }
                        Log.log(Log.LogLevel.ERROR, "kkkk", "mAdapter.notifyItemMoved(fromPosition, toPosition) ");
                        // Notifies only after the data swaps, so the rows on screen match the
                        // reordered list.
                        adapter.notifyItemMoved(fromPosition, toPosition); // 更新数据
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if (reportDataModel.isCanEdit()) {
                            return 0;
                        } else {
                            if (viewHolder instanceof HeaderedListAdapter.HeaderHolder) {
                                return 0;
                            }
                            int dragFlags = ItemTouchHelper.DOWN
                                    | ItemTouchHelper.UP
                                    | ItemTouchHelper.LEFT
                                    | ItemTouchHelper.RIGHT; // 上下左右拖动
                            int swipeFlags = 0; // 不支持侧滑
                            return makeMovementFlags(dragFlags,
                                    swipeFlags);
                        }
                    }

                };
        itemTouchHelper = new ItemTouchHelper(callback);
    }

    /**
     * Returns true only when the touch's raw screen point falls inside a RecyclerView nested
     * somewhere below the container. The container itself is walked as a group, the children of
     * nested lists are not searched, and other leaf views give false, as does a null view.
     */
    private boolean hitTestTouch(View container, View view, MotionEvent event) {
        boolean ret = false;
        if (view == null) {
            return false;
        }
        if ((view != container) && (!(view instanceof ViewGroup) || (view instanceof RecyclerView))) { // don't check the children of a nested RecyclerView
            // either reached leaf view or a recyclerview that contains children.
            if (view instanceof RecyclerView) {
                if (isPointInside((RecyclerView) view, event.getRawX(), event.getRawY())) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } else {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (hitTestTouch(container, child, event)) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Uses the screen location and measured size, with the edges inclusive. A list at (0, 100)
     * measuring 200 by 50 contains raw points with x from 0 to 200 and y from 100 to 150. A null
     * list is never hit.
     */
    private boolean isPointInside(RecyclerView recyclerView, float rawX, float rawY) {
        int[] location = new int[2];
        boolean inside = false;
        if (recyclerView != null) {
            recyclerView.getLocationOnScreen(location);
            inside = (rawX >= location[0] && rawX <= (location[0] + recyclerView.getMeasuredWidth()) && rawY >= location[1] && rawY <= (location[1] + recyclerView.getMeasuredHeight()));
        }
        return inside;
    }

    private MeasurementAdapter createDialogAdapter() {
        return new MeasurementAdapter(context, null, null, false);
    }


    private void initViews() {

        View.inflate(this.context, R.layout.edit_report_view, this);
        measureList = findViewById(R.id.measure_list);
        measureList.setMyRecyclerViewCallback(touchCallback);
        measureList.setLayoutManager(new LinearLayoutManager(this.context));
        adapter = new HeaderedListAdapter(this.context, this.itemActionListener);
        MeasureTableList measureTableList = reportDataModel.getData();
        if (measureTableList != null) {
            // A model without data leaves the adapter without items.
            adapter.setItems(measureTableList.getMeasureTableData());
        }
        measureList.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(measureList);
        addButton = (TextView) findViewById(R.id.add);
        addButton.setOnClickListener(addClickListener);
        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(confirmClickListener);
        editLayout = (LinearLayout) findViewById(R.id.button1); // 点击后弹出添加报告的dialog

        // The label is pink-red when isCanEdit() is true and blue when it is false. The button
        // below opens the add dialog only when it is false.
        updateEditButtonColor(reportDataModel.isCanEdit());
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reportDataModel.isCanEdit()) {
                    showBottomDialog();
                }
            }
        });

        detailLayout = (LinearLayout) findViewById(R.id.button2);
        TextView tv = (TextView) findViewById(R.id.tv_detail_state);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 or 2 moves to 1 and shows the hide label; state 1 moves to 2 and shows
                // the show label. The adapter receives the new state on each tap.
                if (detailState == 0 || detailState == 2) {
                    detailState = 1;
                    tv.setText(context.getResources().getString(R.string.hide));

                } else if (detailState == 1) {
                    detailState = 2;
                    tv.setText(context.getResources().getString(R.string.show));
                }
                adapter.setDetailState(detailState, reportDataModel.isCanEdit());
            }
        });

    }

    private void initListeners() {
        // Reports onConfirm with the current newReport flag; nothing is saved here.
        this.addClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (EditReportView.this.callback != null) {
                    EditReportView.this.callback.onConfirm(newReport);
                }
            }
        };
        // Reports onCancel first, then saves the report and reports onAdd. When newReport is true,
        // only the update time is stamped. Otherwise the time and the update time are both set to
        // now, and the model's current measurements are marked created. The list is then replaced
        // with the adapter's items and the report is inserted.
        this.confirmClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (EditReportView.this.callback != null) {
                    EditReportView.this.callback.onCancel();
                }
                adapter.clear();

                MeasurementReportDao dao = new MeasurementReportDao(MCSApplication.getInstance());
                long now = System.currentTimeMillis();
                if (newReport) {
                    reportDataModel.setUpdateTime(now);
                } else {
                    reportDataModel.setTime(now);
                    reportDataModel.setUpdateTime(now);
                    // Runs before the list is replaced below, so it marks the measurements the
                    // model held, not the adapter's.
                    dao.markMeasurementsCreated(reportDataModel.getData().getMeasureTableData());
                }
                reportDataModel.getData().setMeasureTableData(adapter.getItems());
                dao.insertReport(reportDataModel);

                if (EditReportView.this.callback != null) {
                    EditReportView.this.callback.onAdd();
                }
            }
        };

        this.itemActionListener = new HeaderedListAdapter.ItemClickListener() {
            @Override
            public void onTitleClick(String title) {
                // Prefills the input with the current title. The dialog is kept so that
                // dismissAlertDialog can close it later.
                alertDialog = DialogUtils.showInputDialog(context, context.getString(R.string.report_name_dialog), context.getString(R.string.new_name), context.getString(R.string.cancel), null, context.getString(com.getcapacitor.android.R.string.ok), new DialogUtils.TextInputListener() {
                    @Override
                    public void onConfirm(View v, String text) {
                        reportDataModel.setName(text);
                        adapter.setTitle(text);
                    }
                }, title);
            }

            @Override
            public void onItemClick(MeasureTable item) {
                // Removes the clicked measurement from the model, reloads the adapter from the
                // model and resets the adapter's detail state to 0.
                reportDataModel.getData().removeMeasureTableData(item);
                adapter.setItems(reportDataModel.getData().getMeasureTableData());
                adapter.setDetailState(0, reportDataModel.isCanEdit());
            }
        };

        // Built here so that itemTouchHelper exists before initViews attaches it to the list.
        initItemTouchHelper();
        // Passes measureList as both the container and the starting view, so the list itself is
        // walked as a group and only RecyclerViews nested in its rows count as hits.
        this.touchCallback = new MyRecyclerView.TouchInterceptor() {
            @Override
            public int intercept(MotionEvent event) {
                // 1 when the touch lies on a nested RecyclerView, else 2
                if (hitTestTouch(measureList, measureList, event)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        };
    }

    private void refreshTitle() {
        if (adapter != null) {
            adapter.setTitle(reportDataModel.getName());
        }
    }

    /**
     * The content is refreshed on every call, even when the dialog already exists. The first call
     * creates the titled dialog, and later calls show it again only if it is hidden.
     */
    private void showBottomDialog() {
        final View contentView = getAndInitBottomDialogContentView();
        if (bottomDialog == null) {
            this.bottomDialog = CustomDialog.showTitledDialog(this.context,
                    contentView,
                    context.getResources().getString(R.string.add_report),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {//Done Button
                            // The dialog's done action appends any checked measurements, reloads
                            // the adapter, resets the detail state to 0 and closes the dialog if
                            // it is showing.
                            if (dialogAdapter.getCheckedItems().size() > 0) {
                                reportDataModel.getData().addMeasureTableData(dialogAdapter.getCheckedItems());
                            }
                            adapter.setItems(reportDataModel.getData().getMeasureTableData());
                            adapter.setDetailState(0, reportDataModel.isCanEdit());
                            if (EditReportView.this.bottomDialog.isShowing()) {
                                EditReportView.this.bottomDialog.dismiss();
                            }
                        }
                    }
            );
        } else if (!bottomDialog.isShowing()) {
            this.bottomDialog.show();
        }
    }

    private void updateEditButtonColor(boolean isCanEdit) {
        TextView tv = (TextView) findViewById(R.id.button1_tv);
        tv.setTextColor(isCanEdit ? this.context.getResources().getColor(R.color.pink_red) : this.context.getResources().getColor(R.color.blue));
    }

    public LegacyMeasureTable getReportDataModel() {
        // Copies the adapter's current order into the model first, so drag reordering is part of
        // the returned report.
        reportDataModel.getData().setMeasureTableData(adapter.getItems());
        return reportDataModel;
    }

    public boolean isNewReport() {
        return newReport;
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            // Cleared so that a later call does nothing until a new rename dialog is opened.
            alertDialog = null;
        }
    }

    /**
     * Swaps in another model. The adapter's detail state uses the canEdit argument, while the
     * button colour and the visibility of both buttons follow the model's own isCanEdit(), and
     * both buttons are gone when it is true. A new report labels the buttons with the save and
     * cancel strings, otherwise with the skip and report_retest strings.
     */
    public void bindReportData(LegacyMeasureTable dataModel, boolean isNew, boolean canEdit) {
        this.reportDataModel = dataModel;
        this.newReport = isNew;
        confirmButton.setText(isNew ? context.getResources().getString(R.string.save) : context.getResources().getString(R.string.skip));
        addButton.setText(isNew ? context.getResources().getString(R.string.cancel) : context.getResources().getString(R.string.report_retest));
        refreshTitle();
        MeasureTableList measureTableList = this.reportDataModel.getData();
        if (measureTableList != null) {
            adapter.setItems(measureTableList.getMeasureTableData());
        }
        adapter.setDetailState(0, canEdit);
        updateEditButtonColor(this.reportDataModel.isCanEdit());
        confirmButton.setVisibility(this.reportDataModel.isCanEdit() ? GONE : VISIBLE);
        addButton.setVisibility(this.reportDataModel.isCanEdit() ? GONE : VISIBLE);
    }
}
