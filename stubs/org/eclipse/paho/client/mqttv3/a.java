// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: a trace sink (tag, message) the app implements (MqttLogBridge); paho 1.2.5 logs through its own logger, so nothing here feeds it.
package org.eclipse.paho.client.mqttv3;

public interface a {
	void a(String tag, String message);
}
