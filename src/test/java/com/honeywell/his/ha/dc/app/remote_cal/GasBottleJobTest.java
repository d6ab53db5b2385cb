/*
 * Exercises adding, listing and editing a gas bottle, and checks what GasRepository stores after
 * each save. The list screen starts the editor without the isEdit flag. The editor fills a name,
 * two gas rows and a past due date from a date picker, then saves and starts the list again.
 * Tapping the listed row reopens the editor with isEdit set. A rename then saved must replace the
 * stored bottle rather than add one, and must keep the date and gases. Screens are built from
 * captured intents because Robolectric records started activities without launching them.
 */
package com.honeywell.his.ha.dc.app.remote_cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.remote_cal.controller.BottleInfoEditActivity;
import com.honeywell.his.ha.dc.app.remote_cal.controller.BottleInformationActivity;
import com.honeywell.his.ha.dc.app.remote_cal.view.AddGasItemView;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.model.gas.GasRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Gas bottles - add, list, edit, kept in the database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GasBottleJobTest {

    /**
     * The same id serves both screens: on the list it is the view whose tap opens the editor, and
     * in the editor it is the due-date row.
     */
    private static final int ADD_BUTTON = R.id.bottle_due_date_layout;

    @Test
    public void addListAndEditABottle() {
        BottleInformationActivity list = Robolectric.buildActivity(BottleInformationActivity.class).setup().get();
        // No bottles stored yet, so the empty tips show.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty_tips).getVisibility());

        InstrumentHost.tap(list.findViewById(ADD_BUTTON));
        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(BottleInfoEditActivity.class.getName(), toEditor.getComponent().getClassName());
        // The default of true means the assertion fails if the flag is missing, not only if it is
        // true.
        assertFalse(toEditor.getBooleanExtra("isEdit", true));

        BottleInfoEditActivity editor = Robolectric.buildActivity(BottleInfoEditActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(R.id.et_bottle_name)).setText("Quad mix 17");
        LinearLayout gases = editor.findViewById(R.id.ll_gas_els);
        // The editor starts with one empty gas row; ll_add appends the second one filled below.
        assertEquals(1, gases.getChildCount());
        fillGas((AddGasItemView) gases.getChildAt(0), "CO", "50", "ppm");
        InstrumentHost.tap(editor.findViewById(R.id.ll_add));
        fillGas((AddGasItemView) gases.getChildAt(1), "H2S", "25", "ppm");
        // its expiry date, picked in the date field's dialog: a day that has passed
        LinearLayout dueDateRow = editor.findViewById(ADD_BUTTON);
        // Taps the sibling just after the date-format label in the due-date row, which opens the
        // date dialog that is read next.
        InstrumentHost.tap(dueDateRow.getChildAt(dueDateRow.indexOfChild(editor.findViewById(R.id.tv_due_date_format)) + 1));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this is January 15, 2020.
        picker.updateDate(2020, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback and any queued UI work finish before saving.
        InstrumentHost.run(100);
        InstrumentHost.tap(editor.findViewById(R.id.tv_save));

        List<GasBottle> stored = GasRepository.getInstance().getGasList();
        // Exactly one bottle, holding both gas rows in the order they were added.
        assertEquals(1, stored.size());
        GasBottle bottle = stored.get(0);
        assertEquals("Quad mix 17", bottle.getBottleName());
        assertEquals(2, bottle.getGasList().size());
        assertEquals("H2S", bottle.getGasList().get(1).getGasName());
        // Saving finishes the editor and starts the list again, whose intent is captured next.
        assertTrue(editor.isFinishing());

        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(BottleInformationActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<BottleInformationActivity> again = Robolectric.buildActivity(BottleInformationActivity.class, back).setup();
        RecyclerView rows = again.get().findViewById(R.id.rv_bottle_info);
        // Lets the adapter bind its rows so child 0 exists to tap.
        InstrumentHost.run(100);
        assertEquals(1, rows.getAdapter().getItemCount());
        InstrumentHost.tap(rows.getChildAt(0));
        Intent toEdit = shadowOf(again.get()).getNextStartedActivity();
        assertTrue(toEdit.getBooleanExtra("isEdit", false));

        BottleInfoEditActivity edit = Robolectric.buildActivity(BottleInfoEditActivity.class, toEdit).setup().get();
        EditText name = edit.findViewById(R.id.et_bottle_name);
        assertEquals("Quad mix 17", name.getText().toString());
        // Both gas rows are restored from the stored bottle when editing.
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.ll_gas_els)).getChildCount());
        name.setText("Quad mix 18");
        InstrumentHost.tap(edit.findViewById(R.id.tv_save));
        stored = GasRepository.getInstance().getGasList();
        // Still one bottle after the rename, so an edit overwrites the entry instead of adding
        // another.
        assertEquals(1, stored.size());
        assertEquals("Quad mix 18", stored.get(0).getBottleName());
        // the edit keeps the expiry date it did not change
        assertEquals(2020, stored.get(0).getYear());
        assertEquals(15, stored.get(0).getDay());
        // Gas names saved with bottles are offered again, so H2S from the second row is among
        // them.
        assertTrue(GasRepository.getInstance().loadGasNames().contains("H2S"));
    }

    /**
     * Fills the three fields of one gas row; the row must already exist in the editor.
     */
    private static void fillGas(AddGasItemView row, String gas, String concentration, String unit) {
        ((EditText) row.findViewById(R.id.edt_gas_name)).setText(gas);
        ((EditText) row.findViewById(R.id.edt_concentration)).setText(concentration);
        ((EditText) row.findViewById(R.id.edt_unit)).setText(unit);
    }
}
