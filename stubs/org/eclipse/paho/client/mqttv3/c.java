// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: MqttCallback (one-letter name c): a(Throwable) connectionLost, a(g) deliveryComplete, a(j, h) messageArrived.
package org.eclipse.paho.client.mqttv3;

public interface c {
	void a(Throwable cause);

	void a(g token);

	void a(j topic, h message) throws Exception;
}
