package com.honeywell.his.ha.dc.framework.app;

import android.content.Context;

import javax.net.SocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MqttConnection {

	private boolean autoConnect = true;
	private MqttAndroidClient client;
	private MqttConnection.MessageListener listener;
	private Context context;

	/** Connection params **/
	private String serverUri = "";
	private String userName = "admin";
	private String password = "password";
	private String clientId = "";
	private int connectionTimeout = 10;
	private int keepAliveInterval = 20;
	private j.b.a.a.a.l connectOptions;
	private boolean cleanSession = false;
	private boolean automaticReconnect = true;
	private SocketFactory socketFactory;

	public interface MessageListener extends com.zs.easy.mqtt.a {

		public void messageArrived(String topic, byte[] message, int id);

	}

	/** A callback listener that forwards connect results to the listener **/
	private j.b.a.a.a.c_2 actionListener = new j.b.a.a.a.c_2() {

		@Override
		public void a(j.b.a.a.a.g_2 token) {
			if (listener != null) {
				listener.e(token);
			}
		}

		@Override
		public void b(j.b.a.a.a.g_2 token, Throwable throwable) {
			if (listener != null) {
				listener.f(token, throwable);
			}
		}
	};

	/** A callback listener to receive messages from server publish **/
	private j.b.a.a.a.i_2 mqttCallback = new j.b.a.a.a.i_2() {

		@Override
		public void c(String topic, j.b.a.a.a.o message) {
			if (listener != null) {
				int id = message.c();
				listener.messageArrived(topic, message.b(), id);
			}
		}

		@Override
		public void b(j.b.a.a.a.e_2 token) {
			if (listener != null) {
				listener.b(token);
			}
		}

		@Override
		public void a(Throwable cause) {
			if (listener != null && cause != null) {
				listener.a(cause);
			}
		}
	};

	/** Build client and connection params **/
	private void initClient() {
		client = new MqttAndroidClient(context, serverUri, clientId);
		client.y(mqttCallback);
		connectOptions = new j.b.a.a.a.l();
		connectOptions.v(socketFactory);
		connectOptions.q(cleanSession);
		connectOptions.r(connectionTimeout);
		connectOptions.s(keepAliveInterval);
		connectOptions.w(userName);
		connectOptions.u(password.toCharArray());
		connectOptions.p(automaticReconnect);
	}

	public void connect(MessageListener listener) {
		this.listener = listener;
		if (autoConnect && !client.p()) {

			try {
				client.h(connectOptions, null, actionListener);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void disconnect() {
		try {
			client.l();
		} catch (Exception e) {
			// ignored
		}
	}

	public MqttAndroidClient getClient() {
		return client;
	}

	public void publish(byte[] payload, String topic, int qos, boolean retain) {
		try {
			client.s(topic, payload, qos, retain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void subscribe(String topic, int qos) {
		try {
			client.B(topic, qos);
		} catch (Exception e) {
			// ignored
		}

	}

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
