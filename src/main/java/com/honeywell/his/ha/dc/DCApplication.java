/*
 * Application entry point that sets up process-wide singletons, background services and storage at
 * startup. onCreate first does the setup needed in every process: the static instance, the app
 * holder and activity tracking. It then returns early in any process whose name differs from the
 * package name. As a result, libraries, services, the network receiver, storage cleanup, image
 * loading and the download engine start only in the main process. Upgrade assets are copied from
 * the APK to the upgrade directory only when permission to write external storage is already
 * granted.
 */
package com.honeywell.his.ha.dc;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.honeywell.his.ha.dc.app.bletool.BleDeviceManager;
import com.honeywell.his.ha.dc.app.realtime.controller.DataService;
import com.honeywell.his.ha.dc.app.realtime.controller.GuardService;
import com.honeywell.his.ha.dc.download.FileDownloader;
import com.honeywell.his.ha.dc.download.OkHttpDownloadEngine;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.ota3.OtaFirmwareManager;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.UserPreferences;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.view.state.PageStateStore;
import com.honeywell.his.ha.dc.c.event.LabelHolder;
import com.honeywell.his.ha.dc.files.StorageCleaner;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.framework.webservice.NetworkBroadcastReceiver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class DCApplication extends MCSApplication {

    private AppPreferences appPreferences;

    private void createDataDirectory() {
        String dirPath = UpdatePaths.getUpgradeDir();
        File dataDir = new File(dirPath);

        if (!dataDir.exists()){
            dataDir.mkdirs();
        }
    }

    private void copyUpgradeFiles(){
        String dirPath = UpdatePaths.getUpgradeDir();
        copyAssets(this.getApplicationContext(), "upgrade", dirPath);
    }

    /**
     * Scans the running process list for the given pid and returns its name; returns null when the
     * list is unavailable or the pid is not found.
     */
    public static synchronized String getProcessName(Context context, int pid){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses){
            if (procInfo.pid == pid){
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Resets the state held in AppPreferences each time the main process starts.
     */
    private void startDataManager() {
        appPreferences.clearState();
    }

    private void initDatabase(){
        StorageCleaner storageCleaner = StorageCleaner.getInstance(this);
        storageCleaner.startCleanup();
    }

    /**
     * Mostly creates singletons with the application context, so later getInstance callers receive
     * an initialised object; it also loads firmware images up front and forces the BLE manager out
     * of scanning.
     */
    private void initLibraries(){
        CMAPConnector.init(this);
        DeviceManager.getInstance(this);
        UserPreferences.getInstance(this);
        AppManager.getInstance(this);
        SystemUtil.getInstance(this);

        OtaFirmwareManager.getInstance().loadFirmwareImages();

        BleDeviceManager.getInstance().setScanning(false);

        PageStateStore.getInstance(this);
        SensorStatusTracker.getInstance();
        GasDisplayManager.getInstance();
    }

    public void onStateChanged(boolean change) {
    }

    /**
     * NetworkBroadcastReceiver keeps its armed state between broadcasts, so one instance is
     * registered for the life of the process (the screen and Wi-Fi lock actions come from the
     * handheld's system).
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("android.hl.action.WIFI_LOCK");
        filter.addAction("android.hl.action.SCREEN_OFF");
        filter.addAction("android.hl.action.SCREEN_ON");
        registerReceiver(new NetworkBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Both services start through the compat helper; onServiceCloseEventReceive restarts
     * DataService when a close event for it arrives.
     */
    private void startServices() {
        SystemUtil.startServiceCompat(this, DataService.class);
        SystemUtil.startServiceCompat(this, GuardService.class);
    }

    /**
     * Recursively copies an asset path to the file system. A path whose listing has entries is
     * treated as a directory, and each entry is copied to the matching child path. An empty
     * listing is treated as a file and streamed across in 1024-byte chunks.
     */
    public void copyAssets(Context context, String srcDir, String desDir) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] names = assetManager.list(srcDir);
            if (names.length > 0) {
                File desFile = new File(desDir);
                if (!desFile.exists())  {
                    desFile.mkdirs();
                } else {
                    FileUtil.deleteRecursively(desFile);
                }
                for (String name : names) {
                    String assetManagerSrcPath = srcDir + "/" + name;
                    String assetManagerDesPath = desDir + "/" + name;
                    copyAssets(context, assetManagerSrcPath, assetManagerDesPath);
                }
            } else {
                InputStream is = assetManager.open(srcDir);
                FileOutputStream fos = new FileOutputStream(new File(desDir));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MCSApplication.instance = this;
        AppHolder.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // In a process with a different name only the setup above runs; a null name falls through
        // to full setup.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null && !processName.equals(getPackageName())) {
            return;
        }

        // Logging is switched off in the main process before any library setup runs.
        Log.setEnabled(false);

        appPreferences = AppPreferences.getInstance(this);

        initLibraries();
        // Must come after appPreferences is assigned above, or clearState hits a null field.
        startDataManager();

        startServices();
        registerNetworkReceiver();
        initDatabase();

        // 图片加载配置
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);

        AppManager.getInstance(this).registerQuietly(this);

        // 创建升级目录并拷贝 upgrade 资源文件
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                createDataDirectory();
                copyUpgradeFiles();
            }

        FileDownloader.INSTANCE.setEngine(new OkHttpDownloadEngine());
    }

    @Subscribe
    public void onServiceCloseEventReceive(LabelHolder labelHolder){
        Log.log(Log.LogLevel.ERROR, "DCApplication", "收到 ServiceCloseEvent: " + labelHolder.getValue());
        // Only a label whose value equals the DataService simple name causes a restart; labels
        // naming other services are just logged.
        if (labelHolder != null && DataService.class.getSimpleName().equals(labelHolder.getValue())){
            SystemUtil.startServiceCompat(this, DataService.class);
        }
    }

}
