/*
 * Creates a new gas bottle, or edits the one passed in the launching intent, through a form with a
 * name, a due date and a list of gas rows the user can add and remove. onCreate must call
 * createAddListener before initViews, because initViews attaches addClickListener to the add
 * button. Saving checks for a duplicate name only when creating, writes the bottle, merges its gas
 * names into the stored name list and then reopens the bottle list. Every gas row opens its option
 * lists through one shared picker dialog, which is built on first use and then reused.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.remote_cal.view.AddGasItemView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.EditTextWithDate;
import com.honeywell.his.adapter.RadioAdapter;
import com.honeywell.his.ha.dc.model.gas.GasRepository;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.model.GasConcentration;
import com.honeywell.his.ha.dc.calibration.callback.StatusInfo;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.framework.view.MyScrollView;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BottleInfoEditActivity extends NavigationBarActivity {
    private TextView saveButton;
    private EditText bottleNameInput;
    private EditTextWithDate dueDateInput;
    private LinearLayout addGasButton;
    private LinearLayout gasContainer;
    private View.OnClickListener addClickListener;
    /**
     * Null while creating; in edit mode it holds the bottle from the "edit_content" extra, so
     * saveBottle can keep its index and, if unchanged, its date parts.
     */
    private GasBottle bottle;
    private MyScrollView scrollView;
    private RecyclerView pickerList;
    private TextView pickerTitle;
    private TextView pickerConfirmButton;
    private RadioAdapter pickerAdapter;
    private LinearLayout pickerView;
    /**
     * Replaced on every showGasPicker call, so the picker's cancel and confirm handlers always
     * dismiss the most recently shown dialog.
     */
    private CustomDialog pickerDialog;

    /**
     * Appends one gas row, filled from gas when it is non-null. The delete-icon rule keeps a lone
     * row from being deletable: with exactly one row present, that row's icon is enabled before
     * the second row is added.
     */
    private void addGasItem(GasConcentration gas) {
        AddGasItemView gasItem = new AddGasItemView(this, new AddGasItemView.GasItemListener() {
            @Override
            public void onDeleteClick(AddGasItemView view) {
                gasContainer.removeView(view);
                // After a removal leaves one row, its delete icon is disabled so the last row
                // cannot be removed.
                if (gasContainer.getChildCount() == 1) {
                    ((AddGasItemView) gasContainer.getChildAt(0)).setDeleteImageViewStatus(false);
                }
            }

            @Override
            public void showOptions(AddGasItemView gasItem, List<StatusInfo> list, String title, EditText editText, boolean shouldUpdateUnit) {
                // shouldUpdateUnit becomes showGasPicker's isGasName flag, which decides whether
                // confirming reloads the row's unit list.
                showGasPicker(gasItem, list, title, editText, shouldUpdateUnit);
            }
        });
        if (gas != null) {
            gasItem.setGasModel(gas);
        }
        // Example: with 0 rows nothing changes and the caller disables the new row's icon; with 1
        // row that row's icon is enabled, because there are 2 rows once this one is added.
        if (gasContainer.getChildCount() == 1) {
            ((AddGasItemView) gasContainer.getChildAt(0)).setDeleteImageViewStatus(true);
        }
        gasContainer.addView(gasItem);
    }

    /**
     * Starts a new list screen instead of only finishing, so the list is built again from the
     * repository. The slide animation is applied after finish.
     */
    private void backToList() {
        startActivity(new Intent(this, BottleInformationActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void createAddListener() {
        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                addGasItem(null);
                // Posting delays the scroll until the new row has been laid out; scrolling at once
                // would stop short of the added row.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        };
    }

    private void setupNavigationBar() {
        setToolbarTitle(getString(R.string.rc_bottle_information_create_title),
                getResources().getColor(R.color.colorPrimary),
                R.mipmap.ic_back_white);
        // title and activity are fields inherited from NavigationBarActivity.
        title.setTextColor(activity.getResources().getColor(R.color.white));
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToList();
            }
        });
    }

    private void initViews() {
        addGasButton = findViewById(R.id.ll_add);
        addGasButton.setOnClickListener(addClickListener);
        gasContainer = findViewById(R.id.ll_gas_els);
        scrollView = findViewById(R.id.scr_layout);
        bottleNameInput = findViewById(R.id.et_bottle_name);
        // The due-date field is created in code, and the lines below style it to match the form's
        // background, padding, text size and colour.
        dueDateInput = new EditTextWithDate(activity);
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.margin_little);
        // getDimensionPixelOffset returns pixels, so the text size is set with COMPLEX_UNIT_PX
        // rather than the default sp unit.
        int textSize = activity.getResources().getDimensionPixelOffset(R.dimen.text_Secondary_size);
        dueDateInput.setPadding(margin, margin, 0, 0);
        dueDateInput.setBackgroundResource(R.drawable.calibration_info_edit_background);
        dueDateInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        dueDateInput.setGravity(Gravity.CENTER_VERTICAL);
        dueDateInput.setTextColor(activity.getResources().getColor(R.color.white));
        LinearLayout dueDateLayout = findViewById(R.id.bottle_due_date_layout);
        LinearLayout.LayoutParams dueDateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dueDateParams.topMargin = margin;
        dueDateParams.gravity = Gravity.CENTER_VERTICAL;
        // The date field is placed directly after the date format label.
        dueDateLayout.addView(dueDateInput, dueDateLayout.indexOfChild(findViewById(R.id.tv_due_date_format))+1, dueDateParams);
        // Match the date field's height to the bottle name field once it has been measured.
        bottleNameInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams lp = dueDateInput.getLayoutParams();
                lp.height = bottleNameInput.getMeasuredHeight();
                // The listener removes itself, so the height is copied once, after the first
                // layout pass.
                bottleNameInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dueDateInput.setLayoutParams(lp);
            }
        });
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                String name = bottleNameInput.getEditableText().toString();
                // An exact, case-sensitive match against a stored bottle name blocks the save, and
                // the form stays open with its input kept.
                if (isBottleNameDuplicate(name)) {
                    DialogUtils.showSingleButtonDialog(activity, getString(R.string.rc_tip_bottle_name_duplicated),
                            getString(R.string.bottle_name_duplicated_title),
                            "OK", new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                } else {
                    // The bottle is written first and the gas names second; backToList then
                    // finishes this screen, so both writes happen before the list reloads.
                    saveBottle();
                    saveGasNames();
                    backToList();
                }
            }
        });
        findViewById(R.id.tv_info_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToList();
            }
        });
    }

    /**
     * Always false in edit mode, so an edited bottle can keep its own name; in create mode it
     * returns true if any stored bottle has exactly this name.
     */
    private boolean isBottleNameDuplicate(String name) {
        if (getIntent().getBooleanExtra("isEdit", false)) {
            return false;
        }
        for (GasBottle b : GasRepository.getInstance().getGasList()) {
            if (b.getBottleName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new GasBottle from the form and hands it to the repository. An edit reuses the
     * bottle's index; a new bottle gets the current millisecond time as a string.
     */
    private void saveBottle() {
        GasBottle b = new GasBottle();
        if (bottle != null) {
            b.setIndex(bottle.getIndex());
        } else {
            b.setIndex(String.valueOf(System.currentTimeMillis()));
        }
        b.setBottleName(bottleNameInput.getEditableText().toString());
        b.setDueData(dueDateInput.getEditableText().toString());
        // The field's own date is today's until one is picked: an edit keeps the bottle's date
        // while its text is unchanged.
        boolean kept = bottle != null && b.getDueData().equals(bottle.getDueData());
        b.setYear(kept ? bottle.getYear() : dueDateInput.getYear());
        b.setMonth(kept ? bottle.getMonth() : dueDateInput.getMonth());
        b.setDay(kept ? bottle.getDay() : dueDateInput.getDay());
        // Gases are saved in the same order as the rows on screen.
        ArrayList<GasConcentration> list = new ArrayList<>();
        for (int i = 0; i < gasContainer.getChildCount(); i++) {
            list.add(((AddGasItemView) gasContainer.getChildAt(i)).getGasModel());
        }
        b.setGasList(list);
        GasRepository.getInstance().saveGas(b);
    }

    /**
     * Adds each row's gas name to the stored list only if it is absent, keeping the existing
     * order. Two rows with the same new name add it once, because the second contains check
     * already sees the first.
     */
    private void saveGasNames() {
        List<String> nameList = GasRepository.getInstance().loadGasNames();
        for (int i = 0; i < gasContainer.getChildCount(); i++) {
            String gasName = ((AddGasItemView) gasContainer.getChildAt(i)).getGasModel().getGasName();
            if (!nameList.contains(gasName)) {
                nameList.add(gasName);
            }
        }
        GasRepository.getInstance().saveGasNames(nameList);
    }

    /**
     * Needs bottle to be set; each gas becomes a row through addGasItem, so the delete-icon rule
     * applies as rows are added.
     */
    private void fillFromBottle() {
        bottleNameInput.setText(bottle.getBottleName());
        dueDateInput.setText(bottle.getDueData());
        for (GasConcentration g : bottle.getGasList()) {
            addGasItem(g);
        }
    }

    /**
     * Builds the picker view, cancel button, list and RadioAdapter once; later calls only update
     * the title, items and confirm handler, and show a new dialog.
     */
    private void showGasPicker(final AddGasItemView gasItemView, List<StatusInfo> list, String title, final EditText editText, final boolean isGasName) {
        if (pickerView == null) {
            pickerView = new LinearLayout(this);
            pickerView.setBackgroundColor(getResources().getColor(R.color.colorForeground2));
            pickerView.setOrientation(LinearLayout.VERTICAL);
            View layout = View.inflate(this, R.layout.layout_txt_picker_layout, pickerView);
            pickerTitle = layout.findViewById(R.id.tv_picker_title);
            layout.findViewById(R.id.tv_picker_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickerDialog.dismiss();
                }
            });
            pickerConfirmButton = layout.findViewById(R.id.tv_picker_ok);
            pickerList = layout.findViewById(R.id.pk_layout);
            pickerList.setLayoutManager(new LinearLayoutManager(this));
            pickerAdapter = new RadioAdapter(this);
            pickerList.setAdapter(pickerAdapter);
        }
        // Rebound on every call because the handler captures this call's row, text field and flag;
        // keeping the first handler would write into a stale row.
        pickerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText(pickerAdapter.getSelectedName());
                pickerDialog.dismiss();
                if (isGasName) {
                    // Choosing a gas name reloads that row's unit options.
                    gasItemView.loadUnitList(true);
                }
            }
        });
        pickerTitle.setText(title);
        // The field's current text is passed in with the items, so the adapter can mark the
        // current value.
        pickerAdapter.updateItems(list, editText.getText().toString());
        pickerDialog = CustomDialog.showView(this, pickerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remote_calibration_bottle_edit);
        createAddListener();
        setupResideMenu();
        setupNavigationBar();
        initViews();
        if (getIntent().getBooleanExtra("isEdit", false)) {
            bottle = (GasBottle) getIntent().getSerializableExtra("edit_content");
            saveButton.setText(getString(R.string.rc_bottle_information_edit_title));
            fillFromBottle();
            // With one gas the single row's delete icon is disabled. An empty gas list adds no
            // rows and skips this branch, so getChildAt(0) is never reached.
            if (bottle.getGasList().size() == 1) {
                ((AddGasItemView) gasContainer.getChildAt(0)).setDeleteImageViewStatus(false);
                return;
            }
            return;
        }
        // A new bottle starts with one empty gas row that cannot be deleted.
        addGasItem(null);
        ((AddGasItemView) gasContainer.getChildAt(0)).setDeleteImageViewStatus(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Other keys return false without calling super. Back returns to the list rather than
        // just finishing.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        backToList();
        return true;
    }
}
