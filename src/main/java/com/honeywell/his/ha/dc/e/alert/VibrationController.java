/*
 * Wraps the system Vibrator so that a repeating vibration is started once and runs until it is
 * cancelled.
 */
package com.honeywell.his.ha.dc.e.alert;

import android.content.Context;
import android.os.Vibrator;

public class VibrationController {
	private static VibrationController instance;
	private Context context;
	private Vibrator vibrator = null;
	private boolean vibrating;
	/**
	 * Under Vibrator.vibrate(long[], int) this means 1000 ms off, then 1000 ms on, and repeat
	 * index 0 in startVibration loops the whole pattern.
	 */
	private long[] pattern = {1000, 1000};
	
	private VibrationController(Context context) {
		super();
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static VibrationController getInstance(Context context) {
		if (instance == null) {
			instance = new VibrationController(context);
		}
		return instance;
	}
	
	public void startVibration() {
		if (vibrating) {
			return;
		}
		vibrating = true;
		
		vibrator.vibrate(pattern, 0);
	}
	
	public void stopVibration() {
		vibrator.cancel();
		vibrating = false;
	}
}
