/*
 * Wraps a Paho Android MQTT client for the app. A ConnectionBuilder collects the server, identity
 * and session settings. The private constructor copies them and builds the client and its connect
 * options once. connect then starts an asynchronous connection. Connect results, arriving
 * messages, delivery completions and lost connections are all forwarded to the single listener
 * that connect stores, which both callback objects read from the shared listener field. Callbacks
 * reach no one until connect has run, while publish and subscribe act on the client directly.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.content.Context;

import javax.net.SocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttConnection {

	/**
	 * Never changed in this class, so the only gate in connect is whether the client is already
	 * connected.
	 */
	private boolean autoConnect = true;
	private MqttAndroidClient client;
	/**
	 * Set by connect and read by both callback objects; while it is null, every callback is
	 * dropped.
	 */
	private MqttConnection.MessageListener listener;
	private Context context;

	/** Connection params **/
	private String serverUri = "";
	private String userName = "admin";
	private String password = "password";
	private String clientId = "";
	private int connectionTimeout = 10;
	private int keepAliveInterval = 20;
	/**
	 * Built once by initClient and reused by every later connect call.
	 */
	private MqttConnectOptions connectOptions;
	private boolean cleanSession = false;
	private boolean automaticReconnect = true;
	private SocketFactory socketFactory;

	/**
	 * Receives each published message as topic, raw payload bytes and message id instead of a
	 * MqttMessage object.
	 */
	public interface MessageListener extends com.zs.easy.mqtt.a {

		public void messageArrived(String topic, byte[] message, int id);

	}

	/** A callback listener that forwards connect results to the listener **/
	private IMqttActionListener actionListener = new IMqttActionListener() {

		@Override
		public void onSuccess(IMqttToken token) {
			if (listener != null) {
				listener.onConnectSuccess(token);
			}
		}

		@Override
		public void onFailure(IMqttToken token, Throwable throwable) {
			if (listener != null) {
				listener.onConnectFailure(token, throwable);
			}
		}
	};

	/** A callback listener to receive messages from server publish **/
	private MqttCallback mqttCallback = new MqttCallback() {

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			if (listener != null) {
				int id = message.getId();
				listener.messageArrived(topic, message.getPayload(), id);
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			if (listener != null) {
				listener.onDeliveryComplete(token);
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			// Losses reported with a null cause are not passed on to the listener.
			if (listener != null && cause != null) {
				listener.connectionLost(cause);
			}
		}
	};

	/** Build client and connection params **/
	private void initClient() {
		// The context, URI and client id are fixed here at build time; using different ones needs
		// a new MqttConnection.
		client = new MqttAndroidClient(context, serverUri, clientId);
		client.setCallback(mqttCallback);
		// Options are filled from the fields the constructor copied; password.toCharArray throws a
		// NullPointerException if the builder's password was set to null.
		connectOptions = new MqttConnectOptions();
		connectOptions.setSocketFactory(socketFactory);
		connectOptions.setCleanSession(cleanSession);
		connectOptions.setConnectionTimeout(connectionTimeout);
		connectOptions.setKeepAliveInterval(keepAliveInterval);
		connectOptions.setUserName(userName);
		connectOptions.setPassword(password.toCharArray());
		connectOptions.setAutomaticReconnect(automaticReconnect);
	}

	/**
	 * The listener is stored before connecting so that actionListener can report the result. If
	 * the client is already connected, no new attempt is made, but the new listener still replaces
	 * the old one for all later callbacks. Exceptions thrown while starting the connection are
	 * swallowed, so only results reported asynchronously reach the listener.
	 */
	public void connect(MessageListener listener) {
		this.listener = listener;
		if (autoConnect && !client.isConnected()) {

			try {
				client.connect(connectOptions, null, actionListener);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void disconnect() {
		try {
			// Any exception thrown by disconnect is discarded.
			client.disconnect();
		} catch (Exception e) {
			// ignored
		}
	}

	public MqttAndroidClient getClient() {
		return client;
	}

	public void publish(byte[] payload, String topic, int qos, boolean retain) {
		try {
			// Arguments are reordered to Paho's topic, payload, qos, retain order. A failure is
			// printed rather than thrown, so callers cannot tell whether the publish was accepted.
			client.publish(topic, payload, qos, retain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void subscribe(String topic, int qos) {
		try {
			// Subscription errors are dropped silently; messages for the topic then arrive through
			// mqttCallback.
			client.subscribe(topic, qos);
		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Every builder value is copied, so the builder's defaults, not the field initializers above,
	 * decide the result. For example, automaticReconnect ends up false unless
	 * setAutomaticReconnect(true) was called. initClient must run last because it reads the copied
	 * fields.
	 */
	private MqttConnection(ConnectionBuilder builder) {

		this.context = builder.context;
		this.serverUri = builder.serverUri;
		this.userName = builder.userName;
		this.password = builder.password;
		this.clientId = builder.clientId;
		this.connectionTimeout = builder.connectionTimeout;
		this.keepAliveInterval = builder.keepAliveInterval;
		this.cleanSession = builder.cleanSession;
		this.automaticReconnect = builder.automaticReconnect;
		this.socketFactory = builder.socketFactoryValue;

		initClient();
	}

	/**
	 * Collects settings through chained setters. build takes the context last, and each call to
	 * build creates a separate client. serverUri and clientId stay null unless they are set.
	 */
	public static final class ConnectionBuilder {
		private Context context;
		private String serverUri;
		private String userName = "admin";
		private String password = "password";
		private String clientId;
		private int connectionTimeout = 10;
		private int keepAliveInterval = 20;
		private boolean cleanSession = false;
		private boolean automaticReconnect = false;
		private SocketFactory socketFactoryValue;

		public ConnectionBuilder setSocketFactory(SocketFactory value) {
			socketFactoryValue = value;
			return this;
		}

		public ConnectionBuilder setAutomaticReconnect(boolean value) {
			this.automaticReconnect = value;
			return this;
		}

		public MqttConnection build(Context context) {
			this.context = context;
			return new MqttConnection(this);
		}

		public MqttConnection.ConnectionBuilder setCleanSession(boolean value) {
			this.cleanSession = value;
			return this;
		}

		public MqttConnection.ConnectionBuilder setClientId(String value) {
			this.clientId = value;
			return this;
		}

		public MqttConnection.ConnectionBuilder setKeepAliveInterval(int value) {
			this.keepAliveInterval = value;
			return this;
		}

		public MqttConnection.ConnectionBuilder setPassword(String value) {
			this.password = value;
			return this;
		}

		public MqttConnection.ConnectionBuilder setServerUri(String value) {
			this.serverUri = value;
			return this;
		}

		public MqttConnection.ConnectionBuilder setUserName(String value) {
			this.userName = value;
			return this;
		}

	}
}
