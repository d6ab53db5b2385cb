package com.honeywell.his.ha.dc.lib.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.bletool.BleDeviceManager;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.app.realtime.controller.DataService;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.DatabaseHelper;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;

/**
 * Test host for the instrument jobs: the phone side that Robolectric does not start on its own
 * (the BLE service bound to DataService, location on) and a MicroRAE stand-in advertising nearby.
 */
public class InstrumentHost {
    public static final String NAME = "MicroRAE-M01A000123";
    public static final String SERIAL = "M01A000123";
    public static final String ADDRESS = "00:1B:2C:3D:4E:5F";
    public static final String MODEL = "PGM-2600";
    public static final String FIRMWARE = "1.12";

    public final Application app = RuntimeEnvironment.getApplication();
    public final GasInstrument instrument;
    /**
     * Set by the constructor to the started service.
     */
    public DataService dataService;
    /**
     * Set only when pairing goes through the screen; close() tears it down when present.
     */
    private ActivityController<DeviceListActivity> deviceList;

    /**
     * @param reconnectLoop whether DataService runs its background reconnect loop in this test
     */
    public InstrumentHost(boolean reconnectLoop) throws Exception {
        this(reconnectLoop, new GasInstrument(NAME, ADDRESS, MODEL, FIRMWARE, "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, new RaeProtocol()));
    }

    /**
     * The steps run in order: singletons are cleared before anything calls getInstance, and the
     * BLE binder is registered before DataService starts and binds to it.
     */
    public InstrumentHost(boolean reconnectLoop, GasInstrument instrument) throws Exception {
        this.instrument = instrument;
        // Clearing the singletons first makes every later getInstance call build on this test's
        // application.
        forgetSingletons();
        // the content provider was made with the earlier test's database: it opens this one
        ContentProviderClient store = app.getContentResolver().acquireContentProviderClient(PairedDeviceDao.pairedDeviceUri);
        store.getLocalContentProvider().onCreate();
        store.close();
        // as DCApplication starts it: on the main thread, before DataService's loop asks for it
        BleDeviceManager.getInstance().setScanning(false);
        set(DataService.class, "connectionStarted", !reconnectLoop);
        // Location is turned on before any scan can start.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        instrument.install(app);
        // Robolectric does not bind services on its own, so the service is created here and its
        // binder is handed to any bindService call for this intent.
        BluetoothLeService le = Robolectric.setupService(BluetoothLeService.class);
        Intent bind = new Intent(app, BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class), le.onBind(bind));
        // create and then onStartCommand with flags 0 and start id 1, as a real start would run
        // them.
        dataService = Robolectric.buildService(DataService.class).create().startCommand(0, 1).get();
        // Drains the main looper so work posted during start, such as the service connection
        // callback, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The way to pair: the device list scans, the instrument is tapped and the app pairs, connects and
     * selects it.
     */
    public ActivityController<DeviceListActivity> pairFromDeviceList() {
        // setup takes the activity through create, start, resume and visible, which starts the
        // scan.
        deviceList = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // Two simulated seconds let the scan fill the result list.
        run(2000);
        ListView found = deviceList.get().findViewById(R.id.scan_result_lv);
        // Taps the first result through the window; tap fails the test if that row is not shown.
        tap(found.getChildAt(0));
        // Five simulated seconds cover pairing, connecting and selecting.
        run(5000);
        return deviceList;
    }

    /**
     * Below the screens: the instrument is connected as the device list connects a tapped scan
     * result, stored as paired, selected and connected again, which runs the handshake.
     */
    public DeviceConnector connect() {
        DeviceManager deviceManager = DeviceManager.getInstance(app);
        // Connecting stores the device as paired; selecting it and connecting again then runs the
        // handshake.
        deviceManager.setBluetoothDevice(instrument.getDevice());
        BluetoothServiceManager.getInstance(app).connectDevice(instrument.getDevice());
        run(2000);
        deviceManager.selectAddress(instrument.getDevice().getAddress());
        deviceManager.connectBle(deviceManager.getCurrentDevice());
        run(2000);
        // Gives the controller of whatever device is current once the waits are done.
        return deviceManager.getController(deviceManager.getCurrentDevice());
    }

    /**
     * What outlives the test is left idle: the device list is closed (ActivityTracker keeps open
     * activities) and nothing stays selected (DataService's reconnect loop then only waits).
     */
    public void close() throws Exception {
        // The device list exists only after pairFromDeviceList; direct connect never opens it.
        if (deviceList != null) {
            deviceList.pause().stop().destroy();
        }
        // With nothing selected, DataService's reconnect loop finds no device to reconnect.
        DeviceManager.getInstance(app).selectAddress(null);
        // Runs the work posted by the deselect before the singletons are dropped.
        run(100);
        forgetSingletons();
    }

    /**
     * Singletons outlive a test's application (static state stays between tests): a test starts
     * and ends without the ones that hold the application, its database or the current device.
     */
    private static void forgetSingletons() throws Exception {
        // These are the singletons that hold the application, its database or the current device.
        forget(DeviceManager.class, BluetoothServiceManager.class, AppManager.class, ProtocolManager.class,
                DatabaseHelper.class, BleDeviceManager.class, AppPreferences.class, CommunicationPreferences.class);
    }

    /**
     * Drops each class's singleton ("instance"), so that its next getInstance makes one with this
     * test's application (the account and cloud hosts start without theirs the same way).
     */
    public static void forget(Class<?>... singletons) throws Exception {
        // Each class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> c : singletons) {
            set(c, "instance", null);
        }
    }

    /**
     * The share provider keeps, across tests, the storage paths it read under a test's own
     * directories.
     */
    public static void forgetSharePaths() throws Exception {
        // Reads FileProvider's static sCache map by reflection and empties it, so the next use
        // reads the paths again for this test's directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Lets the main looper run for that much simulated time.
     */
    public static void run(long millis) {
        // Moves the simulated clock forward by millis and runs every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper run while the instrument's threads answer, until done holds (at most
     * 100 rounds).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round gives real threads 50 ms and the looper 200 simulated ms, so it stops after
        // at most about 5 s of real time and 20 s of simulated time; it returns quietly when done
        // never holds, so the caller must still assert.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            run(200);
        }
    }

    /**
     * Sets a static field by reflection, even a private one; the null target means a non-static
     * field cannot be set this way.
     */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * What a user sees: the view is shown with room on its window (scrolled into sight first, as a
     * user would), else the test fails.
     */
    public static <T extends View> T shown(T view) {
        // Asks the parents to scroll the whole view into sight at once, then lets the scroll
        // finish before its position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        run(100);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view that is not shown or has zero width or height fails here.
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // Only the view's middle has to fall inside the window; for example, a view at x 900 that
        // is 200 wide in a 1080-wide window passes, since 900 + 100 is less than 1080.
        assertTrue(view + " lies outside its window", at[0] + view.getWidth() / 2 < window.getWidth()
                && at[1] + view.getHeight() / 2 < window.getHeight());
        return view;
    }

    /** The window's view drawn as the phone draws it: measured and laid out at its size, then drawn. */
    public static Bitmap draw(View root) {
        // The root keeps its current size; at zero width or height createBitmap throws
        // IllegalArgumentException.
        int width = root.getWidth();
        int height = root.getHeight();
        // Measuring at exactly the current size and laying out again draws the tree just as it is
        // placed on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A user's tap on a shown view: the touch goes in through its window at the view's middle, so a
     * view that another one covers does not get it.
     */
    public static void tap(View view) {
        // Checks the view is shown, then taps at its middle.
        tap(shown(view), view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at x, y inside the shown view, through its window. */
    public static void tap(View view, float x, float y) {
        int[] at = new int[2];
        // The touch point in window coordinates is the view's place in the window plus the offset
        // inside the view.
        shown(view).getLocationInWindow(at);
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, are sent to the root, so the window's own
        // hit testing picks the view that receives the touch.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        // Runs click handlers that the touch posted to the looper.
        run(100);
    }
}
