/*
 * Installs a calibration responder with one CO sensor on a RaeProtocol and connects an instrument
 * that speaks it. The test then fills in the CalBumpActivity form the way a user would and starts
 * the session. It decodes the requests the instrument received byte by byte. find and all walk the
 * view tree, so fields are reached by type and label instead of by id.
 */
package com.honeywell.his.ha.dc.app.cal_bump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.cal_bump.controller.CalBumpActivity;
import com.honeywell.his.ha.dc.app.cal_bump.view.BottleToCalView;
import com.honeywell.his.ha.dc.app.cal_bump.view.GasToCalView;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;
import calinstrument.CalInstrument;
import setupinstrument.SetupInstrument;

/**
 * CalBumpActivity, started by its intent, reads the LAM's sensors and sets up a span session
 * (type, sensor, bottle number, expiry date, gas) on the instrument.
 */
@RunWith(RobolectricTestRunner.class)
public class CalBumpJobTest {
    private InstrumentHost host;

    /**
     * host is only assigned inside the test, so it stays null if the test failed before that
     * point.
     */
    @After
    public void close() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void setsUpASpanSessionOnTheInstrument() throws Exception {
        RaeProtocol protocol = SetupInstrument.lam().protocol();
        CalInstrument cal = new CalInstrument(Calendar.getInstance());
        cal.add(new CalInstrument.Sensor(0, 3, 1, "CO", 3, false, 50, 0));
        // The responder is installed on the protocol before the instrument is built with it, so
        // the reads after connecting already see the sensor.
        cal.install(protocol);
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocol));
        host.connect();

        CalBumpActivity screen = Robolectric.buildActivity(CalBumpActivity.class).setup().get();
        InstrumentHost.run(5000);
        ViewGroup types = screen.findViewById(R.id.type_container);
        ViewGroup bottle = screen.findViewById(R.id.bottle_container);
        // the instrument's sensor is offered
        CheckBox co = find(types, CheckBox.class, "CO(ppm)");
        assertNotNull(co);

        InstrumentHost.tap(find(types, RadioButton.class, "Span"));
        InstrumentHost.tap(co);
        // The bottle view's first field takes the bottle number and its second the expiry date as
        // yymmdd, so "301231" becomes 30, 12 and 31 in the set-up checked below.
        List<EditText> bottleFields = all(find(bottle, BottleToCalView.class, null), EditText.class);
        bottleFields.get(0).setText("BTL-17");
        bottleFields.get(1).setText("301231");
        List<EditText> gasFields = all(find(bottle, GasToCalView.class, null), EditText.class);
        gasFields.get(0).setText("CO");
        gasFields.get(1).setText("50");
        InstrumentHost.tap(find(bottle, TextView.class, "Add"));

        InstrumentHost.tap(screen.findViewById(R.id.start_btn));
        InstrumentHost.run(5000);

        // start (3), then the set-up (0) and its polls (1), each as operation, type, sensor map;
        // the set-up carries bottle number (16), expiry year - 2000, month, day, gas count, gases
        List<byte[]> session = cal.getSessionRequests();
        assertEquals(3, session.get(0)[0]);
        // If the set-up was sent more than once, the last copy is the one checked.
        byte[] setup = null;
        for (byte[] r : session) {
            if (r[0] == 0) {
                setup = r;
            }
        }
        assertNotNull("the session set-up reached the instrument", setup);
        assertEquals(1, setup[1]);
        // The sensor map is a big-endian 16-bit mask in bytes 2 and 3; 0x0001 has only the lowest
        // bit set.
        assertEquals(0x0001, ((setup[2] & 0xFF) << 8) | (setup[3] & 0xFF));
        // Bytes 4 to 19 hold the bottle number padded to 16 bytes, and trim removes the padding.
        assertEquals("BTL-17", new String(setup, 4, 16, StandardCharsets.US_ASCII).trim());
        assertEquals(30, setup[20]);
        assertEquals(12, setup[21]);
        assertEquals(31, setup[22]);
        assertEquals(1, setup[23]);
        assertEquals("CO", new String(setup, 24, 16, StandardCharsets.US_ASCII).trim());
        // Byte 45 lies 21 bytes into the first gas entry, which starts at 24 with its 16-byte
        // name; it carries the 50 typed into the gas's second field.
        assertEquals(50, setup[24 + 21]);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
    }

    /**
     * Returns the first view of the type, in depth-first order with the root before its children,
     * whose text equals the given one. A null text takes the first view of the type, and the
     * method returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        for (T v : all(root, type)) {
            if (text == null || (v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
                return v;
            }
        }
        return null;
    }

    /**
     * Collects every view of the type under root, root included, in the same depth-first order, so
     * index 0 of a field list is the first field laid out.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
