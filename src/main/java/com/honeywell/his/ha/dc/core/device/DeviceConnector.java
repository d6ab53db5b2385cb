package com.honeywell.his.ha.dc.core.device;

import android.content.Intent;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;

public interface DeviceConnector {

	/**
	 * Destroy the communication
	 */
	public void disconnect ();

	
	/**
	 * Remove a data listener.
	 */
	public void removeListener (DataListener listener);
	
	/**
	 * Start a session
	 */
	public void startSession ();
	
	/**
	 * Stop a session
	 */
	public void stopSession ();
	/**
	 * Add a listener
	 */
	public void addListener (DataListener listener);
	/**
	 * get the BLE module's version
	 */
	String getBleVersion ();
	
	BaseDevice getDevice ();
	
	/**
	 * hand bytes received from the device to this connector
	 */
	public void receiveBytes(byte[] data);
	
	/**
	 * get maximum packet size of connection
	 * @return max MTU
	 */
	public int getMaxLength();
	
	/**
	 * get connector protocol type
	 * @return connector protocol type
	 */
	public int getProtocolType();
	
	public void sendIntent(Intent intent, String action);
	
	/**
	 * send Request
	 * @param frame request frame
	 * @param mGrantCheck if need affirm the caller has set th callback
	 * @return true when send command success , otherwise false
	 */
	public boolean sendRequest (CommandFrame frame, boolean mGrantCheck);
	
	/**
	 * send Command with a retry count
	 * @param frame request frame
	 * @param retryCount max retry count
	 * @param mGrantCheck true when has set the callback for parsing result
	 * @return true when send command success , otherwise false
	 */
	public boolean sendCommand (CommandFrame frame, int retryCount, boolean mGrantCheck);
	
	public static interface DataListener
	{
		/**
		 * on receive data.
		 */
		public void onData (byte[] data,int len);
		public void onError (ErrorCode code);
	}
}
