/*
 * Plays a timed alert in which a looping sound and a repeating vibration start together and stop
 * together. They stop either through a one-shot java.util.Timer task after the given time or
 * through stop. getInstance shares one instance, and the synchronized methods plus the active flag
 * keep a second start from overlapping a running alert.
 */
package com.honeywell.his.ha.dc.e.alert;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class AlertTimer {
	private static AlertTimer instance;
	private static Object lock = new Object();
	
	/**
	 * Set while sound and vibration run, and cleared by the timer task or by stop; startAlertFor
	 * does nothing while it is set.
	 */
	private boolean active;
	
	private Context context;
	private Timer timer = null;
	private TimerTask task;
	private VibrationController vibrator;
	private SoundPlayer soundPlayer;
	
	public AlertTimer(Context context) {
		this.context = context;
		vibrator = VibrationController.getInstance(context);
		soundPlayer = SoundPlayer.getInstance(this.context);
	}
	
	public static AlertTimer getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AlertTimer(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * A call made while an alert is running is ignored. The task below ends the alert after millis
	 * milliseconds and clears active.
	 */
	public synchronized void startAlertFor(long millis) {
		if (!active) {
			active = true;
			vibrator.startVibration();
			soundPlayer.play();
			// Ends the previous Timer's background thread, which stays alive after its single task
			// has run.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					vibrator.stopVibration();
					soundPlayer.stop();
					// Runs on the Timer's own thread, outside the synchronized methods.
					active = false;
				}
			};
			timer.schedule(task, millis);
		}
	}
	
	public void startAlert() {
		startAlertFor(6000);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
		}
		active = false;
		if (vibrator != null) {
			vibrator.stopVibration();
		}
		if (soundPlayer != null) {
			soundPlayer.stop();
		}
	}
}
