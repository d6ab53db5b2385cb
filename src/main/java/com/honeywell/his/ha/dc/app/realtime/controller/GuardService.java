/*
 * Runs as a sticky foreground companion service that restarts DataService. In onCreate and in
 * every memory-trim callback it checks whether the process named by packageName is running, and if
 * it is not, it starts DataService through its own binder stub. That stub is also returned from
 * onBind, so a bound client can start or stop DataService.
 */
package com.honeywell.his.ha.dc.app.realtime.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.honeywell.his.ha.dc.StrongService;
import com.honeywell.his.ha.dc.util.ProcessUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;

public class GuardService extends Service {
    /**
     * Process name checked by startDataService; DataService is started only when no process with
     * this name is running.
     */
    private String  packageName = "com.honeywell.his.ha.dc";

    private StrongService.Stub serviceCallback = new StrongService.Stub() {
        @Override
        public void basicTypes(int heartRate, long heartBeatInterval, boolean sensorContactDetected, float battery, double temperature, String subjectName) throws RemoteException {

        }

        @Override
        public void stopPeerService() throws RemoteException {
            Intent dataService = new Intent(getBaseContext(), DataService.class);
            getBaseContext().stopService(dataService);
        }

        @Override
        public void startPeerService() throws RemoteException {
            SystemUtil.startServiceCompat(getBaseContext(), DataService.class);
        }
    };

    /**
     * Calls the stub directly in this process; the declared RemoteException is ignored.
     */
    private void startDataService() {
        if (!ProcessUtil.isProcessRunning(this, packageName)) {
            try {
                serviceCallback.startPeerService();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceCallback;
    }

    @Override
    public void onCreate() {
        startDataService();
        SystemUtil.startForegroundNotification(this);
    }

    @Override
    public void onTrimMemory(final int level) {
        startDataService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
