/*
 * Drives the app under Robolectric through a scripted first and second launch. start prepares the
 * Bluetooth adapter, the BLE service binding, permissions and local servers, then walk follows the
 * app from activity to activity. open and next imitate the phone's activity lifecycle with
 * controllers kept in the open list, and startServices runs the services that the screens asked
 * for. show prints each screen that is reached and saves a numbered PNG of it. The main looper is
 * idled after each step, so posted work and timers run before the next check.
 */
package com.honeywell.his.ha.dc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bleinstrument.GasInstrument;
import bleinstrument.RaeProtocol;
import managementsvc.ManagementServer;
import rtmcloud.CloudStandIn;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric, walks the
 * start chain (first start: splash, legal disclaimer, Accept, device list and its side menu; second
 * start: splash, device list), prints each screen it reaches and saves a PNG of it under
 * target/start/. The normal test run leaves it out; run it with {@code mvn -B test -Dtest=StartCommand}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCommand {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order they were opened; the last one is the screen on top, which open
     * pauses and stops when a new screen covers it. Finished screens stay in the list after they
     * are destroyed.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    /**
     * Keyed by service class name, so each service is created once and reused on later starts. The
     * BLE service is added before launch, so it is never built twice.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts saved PNGs across both starts, giving the 01-, 02- prefixes that keep the files in
     * visiting order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // the phone: Bluetooth and location on, the runtime permissions that the app asks for granted,
        // the BLE service that DataService binds, and a gas instrument stand-in advertising nearby
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BluetoothLeService> le = Robolectric.buildService(BluetoothLeService.class).create();
        services.put(BluetoothLeService.class.getName(), le);
        Intent bind = new Intent(app, BluetoothLeService.class);
        // Registers le's binder for this intent, so when the app binds BluetoothLeService it gets
        // the instance already created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class), le.get().onBind(bind));
        new GasInstrument(InstrumentHost.NAME, InstrumentHost.ADDRESS, InstrumentHost.MODEL, InstrumentHost.FIRMWARE, "Contoso Safety Systems",
                new byte[]{0x19, 0x3A, 0x01, 0x0C}, new RaeProtocol()).install(app);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the servers on this machine, reached through the app's own settings
        ManagementServer management = ManagementServer.startDemo();
        CloudStandIn cloud = CloudStandIn.startDemo();
        // The port comes from the running management server, so the app's requests go to it. The
        // settings are saved before launch, so the first screen already reads them.
        CommunicationPreferences.getInstance(app).saveConnectionSettings("localhost", management.getPort(), "", 0, 0);
        CommunicationPreferences.getInstance(app).setRtmUrl(cloud.gatewayUrl());
        // the update check's store listing: this machine, where none is served (no newer version)
        AppPreferences.getInstance(app).getPrefs().edit().putString("update_listing_url", "http://localhost:1/").commit();
        System.out.println("management service on localhost:" + management.getPort() + ", cloud gateway " + cloud.gatewayUrl());
        // The servers are stopped even when walk throws.
        try {
            walk();
        } finally {
            cloud.stop();
            management.stop();
        }
    }

    private void walk() throws Exception {
        System.out.println("== first start");
        Activity screen = launch();
        // Screens are matched by simple class name. The loop ends on DeviceListActivity, or with
        // null when a screen starts nothing.
        while (screen != null && !screen.getClass().getSimpleName().equals("DeviceListActivity")) {
            View accept = find(screen, "accept_button");
            // A screen without an Accept button gets 1500 ms of main-looper time to move on by its
            // own timers. After a tap the next activity has already been started, so no wait is
            // needed.
            if (accept == null) {
                screen = next(screen, 1500);
            } else {
                System.out.println("-> tap Accept");
                accept.performClick();
                screen = next(screen, 0);
            }
        }
        if (screen == null) {
            throw new AssertionError("the start chain stopped before the device list");
        }
        System.out.println("-> tap the navigation icon: side menu");
        InstrumentHost.tap(find(screen, "touchLayout"));
        // Runs the work the tap posted to the main thread over 500 ms, before the screen is
        // captured.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        show(screen, "side menu");

        // Tears down every screen still alive, including the device list, so the second launch
        // starts with no activity. The application, its preferences and the services map carry
        // over, so the second start sees what the first one saved.
        for (ActivityController<? extends Activity> controller : open) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        open.clear();
        System.out.println("== second start");
        screen = launch();
        // No taps here: every screen must move on by itself within 1500 ms, otherwise next returns
        // null and the run fails.
        while (screen != null && !screen.getClass().getSimpleName().equals("DeviceListActivity")) {
            screen = next(screen, 1500);
        }
        if (screen == null) {
            throw new AssertionError("the second start did not reach the device list");
        }
    }

    private Activity launch() throws Exception {
        // The manifest's launcher activity, resolved as the home screen would resolve it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        // Runs after open, so the services that the application and the first screen asked for
        // while being created are started.
        startServices();
        return screen;
    }

    /** Runs the services that the application and the screens asked to start, each created once. */
    @SuppressWarnings("unchecked")
    private void startServices() throws Exception {
        Intent started;
        // Drains Robolectric's record of started services; each call removes one intent.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                services.put(name, service);
            }
            // Every start delivers flags 0 and startId 1, together with the intent of this
            // request.
            service.withIntent(started).startCommand(0, 1);
            System.out.println("SERVICE " + name.substring(name.lastIndexOf('.') + 1) + " started");
        }
        // Lets work that the services posted to the main thread run before returning.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as on the phone: the screen that the new one covers pauses, then stops, and ends if it finished
        ActivityController<? extends Activity> covered = open.isEmpty() ? null : open.get(open.size() - 1);
        if (covered != null) {
            covered.pause();
        }
        // setup runs create, start, postCreate and resume and makes the window visible, all before
        // the covered screen stops, as on a device.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (covered != null) {
            covered.stop();
            // Only a screen that called finish is destroyed; the others stay stopped beneath the
            // new one.
            if (covered.get().isFinishing()) {
                covered.destroy();
            }
        }
        open.add(controller);
        ShadowLooper.idleMainLooper();
        show(controller.get(), null);
        return controller.get();
    }

    /** Lets the screen's delays run out, then opens the screen it started (null when none). */
    private Activity next(Activity screen, long waitMillis) throws Exception {
        // Advances the main looper clock by waitMillis, running the delayed posts that fall due in
        // that time.
        ShadowLooper.idleMainLooper(waitMillis, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            // Both records are checked, so the next screen is found whichever context started it.
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started == null ? null : open(started);
    }

    private View find(Activity screen, String idName) {
        // Ids are looked up by name at run time. A result of 0 means no id of that name exists,
        // and findViewById can still give null when the current layout lacks the view.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return id == 0 ? null : screen.findViewById(id);
    }

    /** Prints the screen's class and visible texts and saves its PNG. */
    private void show(Activity screen, String part) throws Exception {
        String name = screen.getClass().getSimpleName() + (part == null ? "" : " (" + part + ")");
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + name + (screen.isFinishing() ? " [finishing]" : ""));
        for (String text : texts) {
            System.out.println("    " + text);
        }
        Bitmap bitmap = InstrumentHost.draw(root);
        File dir = new File("target/start");
        dir.mkdirs();
        // Runs of characters other than letters and digits become one underscore, so the third
        // shot of "DeviceListActivity (side menu)" is saved as
        // 03-DeviceListActivity_side_menu_.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png.getPath());
    }

    private void collect(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped along with their whole subtree, so hidden panels
        // add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView reports the last URL it loaded in place of text.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null) {
                texts.add("[page " + url + "]");
            }
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their labels and content are listed.
            // Blank text is skipped.
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Visits depth first in child order, so texts print in layout order from the root
            // down.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
