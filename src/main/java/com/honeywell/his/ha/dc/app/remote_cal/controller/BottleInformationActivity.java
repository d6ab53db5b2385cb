/*
 * Lists the stored gas bottles, shows an empty placeholder when there are none, opens the editor
 * for a new bottle and offers a delete dialog with per-bottle checkboxes. Each bottle is wrapped
 * in an EntryState carrying a flag, and loadBottles rebuilds that list from the repository and
 * refreshes the views. The same list object is given to both the screen adapter and the dialog's
 * CheckAdapter. The delete dialog and its content are built once and reused, and the confirm
 * button is captured through a TextBinder callback.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.remote_cal.view.BottleAdapter;
import com.honeywell.his.adapter.CheckAdapter;
import com.honeywell.his.ha.dc.model.gas.GasRepository;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BottleInformationActivity extends NavigationBarActivity {
    /**
     * This one list instance is cleared and refilled, never replaced, so every holder of it sees
     * reloads.
     */
    private List<EntryState> bottles = new ArrayList<>();
    private LinearLayout emptyView;
    private RecyclerView bottleRecyclerView;
    private BottleAdapter bottleAdapter;
    private CheckAdapter bottleSelectAdapter;
    private MyCheckBox selectAllBox;
    /**
     * Stays null until the dialog's TextBinder hands over the confirm view; the handlers that use
     * it run only after the dialog is shown.
     */
    private TextView confirmButton = null;
    private LinearLayout dialogContent;
    private CustomDialog deleteDialog;
    private RecyclerView dialogList;
    private View.OnClickListener deleteHintClickListener;
    private View.OnClickListener createClickListener;
    private TextView hintView;

    private void setupToolbar() {
        setToolbarTitle(getString(R.string.rc_bottle_information_title), getResources().getColor(R.color.colorPrimary), R.mipmap.ic_back_white);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNavigation();
            }
        });
        title.setTextColor(activity.getResources().getColor(R.color.white));
        hintView = new TextView(activity);
        hintView.setTextColor(getResources().getColor(R.color.delete_red_color));
        hintView.setText(R.string.rc_bottle_information_delete_hint);
        int padding = (int) activity.getResources().getDimension(R.dimen.margin_big);
        hintView.setPadding(padding, padding, padding, padding);
        // deleteHintClickListener must already exist here; onCreate calls initListeners before
        // setupToolbar for this reason.
        addActionView(hintView, deleteHintClickListener);
    }

    /**
     * Relies on selectAllBox, which exists only after showDeleteDialog has built the dialog
     * content.
     */
    private void uncheckAll() {
        selectAllBox.setChecked(false);
        for (EntryState b : bottles) {
            b.setFlagged(false);
        }
    }

    private void refreshList() {
        // With no bottles, both the list and the delete hint in the toolbar are hidden.
        if (bottles.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            bottleRecyclerView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        bottleRecyclerView.setVisibility(View.VISIBLE);
        bottleAdapter.setBottles(bottles);
        bottleAdapter.notifyDataSetChanged();
        hintView.setVisibility(View.VISIBLE);
    }

    private void showDeleteDialog() {
        // The list, its content layout, the select-all box and the CheckAdapter are created on the
        // first call only.
        if (dialogContent == null) {
            dialogList = new RecyclerView(this);
            dialogList.setLayoutManager(new LinearLayoutManager(this));
            dialogContent = CustomDialog.createContentLayout(this, dialogList, new CustomDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteDialog.dismiss();
                }
            });
            selectAllBox = dialogContent.findViewById(R.id.cb_select_all);
            bottleSelectAdapter = new CheckAdapter(this, new CheckAdapter.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // The confirm button follows the adapter's report of whether anything is
                    // checked.
                    confirmButton.setEnabled(isChecked);
                }
            });
            dialogList.setAdapter(bottleSelectAdapter);
        }
        // Each opening clears all flags before setting the items, so earlier selections are not
        // carried over.
        bottleSelectAdapter.bindSelectAllBox(selectAllBox);
        uncheckAll();
        bottleSelectAdapter.setItems(bottles);
        // The dialog is created on the first call; later calls show it again if it is hidden.
        if (deleteDialog == null) {
            deleteDialog = CustomDialog.showCustomDialog(this, dialogContent, new CustomDialog.TextBinder() {
                @Override
                public void bindText(TextView textView) {
                    confirmButton = textView;
                }
            }, getResources().getString(R.string.clear), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes the checked bottles, reloads the list from the repository, resets
                    // the flags and rebinds the items. The dialog stays open, and the button's
                    // state follows the remaining checks.
                    GasRepository.getInstance().deleteGases(bottleSelectAdapter.getSelectedBottles());
                    loadBottles();
                    uncheckAll();
                    bottleSelectAdapter.setItems(bottles);
                    confirmButton.setEnabled(bottleSelectAdapter.hasCheckedItem());
                }
            });
            // The confirm button starts disabled until a bottle is checked; the check covers a
            // binder that never ran.
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
            }
        } else if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Each stored bottle gets a new, unflagged EntryState; refreshList then updates the views.
     */
    private void loadBottles() {
        bottles.clear();
        for (GasBottle b : GasRepository.getInstance().getGasList()) {
            EntryState item = new EntryState();
            item.setFlagged(false);
            item.setItem(b);
            bottles.add(item);
        }
        refreshList();
    }

    private void goToNavigation() {
        startActivity(new Intent(this, RemoteCalNavigationActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Must run before setupToolbar, which attaches deleteHintClickListener to the hint view.
     */
    private void initListeners() {
        deleteHintClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        };
        createClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditor(false, null);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_remote_calibration_bottle_home);
        setupResideMenu();
        initListeners();
        setupToolbar();
        bottleRecyclerView = findViewById(R.id.rv_bottle_info);
        bottleAdapter = new BottleAdapter(this);
        bottleRecyclerView.setAdapter(bottleAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bottleRecyclerView.setLayoutManager(linearLayoutManager);
        emptyView = findViewById(R.id.ll_empty_tips);
        // Clicking this layout opens the editor in create mode.
        findViewById(R.id.bottle_due_date_layout).setOnClickListener(createClickListener);
        loadBottles();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back just finishes, unlike the toolbar button, which opens the navigation screen.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        finish();
        return true;
    }

    /**
     * No reload happens here; the list is built in onCreate, and the editor comes back by starting
     * a new instance of this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With isEdit true, the bottle travels as the serializable "edit_content" extra. This screen
     * finishes, so the editor returns by starting a new list screen.
     */
    public void openEditor(boolean isEdit, GasBottle bottle) {
        Intent intent = new Intent(this, BottleInfoEditActivity.class);
        intent.putExtra("isEdit", isEdit);
        if (isEdit) {
            intent.putExtra("edit_content", bottle);
        }
        startActivity(intent);
        finish();
    }
}
