/*
 * Loops one raw sound resource through a single MediaPlayer held by a shared instance. play starts
 * the player when it is not already playing. stop halts it and prepares it again, because a
 * stopped MediaPlayer cannot start until it is prepared. If start throws, the player is released,
 * rebuilt by prepare and play is retried.
 */
package com.honeywell.his.ha.dc.e.alert;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.util.Log;

public class SoundPlayer {
	private static SoundPlayer instance;
	private Context context;
	private MediaPlayer mediaPlayer = null;
	private int playRequested = 0;
	
	public SoundPlayer(Context context) {
		this.context = context;
		prepare();
	}
	
	private void prepare() {
		mediaPlayer = MediaPlayer.create(context, R.raw.sound);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (playRequested > 0 && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			}
		});
		mediaPlayer.setLooping(true);
		
		// prepareAsync throws IllegalStateException when the player is in a state that does not
		// allow preparing; that case is logged instead of propagated.
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			Log.log(Log.LogLevel.ERROR, "MyAudioManager",
					"buildMediaPlayer " + e.getMessage());
		}
	}
	
	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}
	
	public void play() {
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} catch (Exception e) {
				release();
				prepare();
				play();
				Log.log(Log.LogLevel.ERROR, "MyAudioManager",
						"playSound "
								+ e.getMessage());
			}
		}
	}
	
	public void stop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.prepareAsync();
		}
	}
}
