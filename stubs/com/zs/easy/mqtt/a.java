/*
 * Stand-in for the callback interface of the EasyMqtt library (com.zs.easy.mqtt), which no
 * registry serves: the connection and delivery events that framework/app/MqttConnection hands on
 * to its listener. The Paho types are the real ones.
 */
package com.zs.easy.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface a {

    void connectionLost(Throwable cause);

    void onDeliveryComplete(IMqttDeliveryToken token);

    void onConnectSuccess(IMqttToken asyncActionToken);

    void onConnectFailure(IMqttToken asyncActionToken, Throwable exception);
}
