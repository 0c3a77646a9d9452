// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: MqttTopic (one-letter name j): a() = getName, a(h) = publish.
package org.eclipse.paho.client.mqttv3;

public class j {

	private final d client;
	private final String name;

	j(d client, String name) {
		this.client = client;
		this.name = name;
	}

	/** getName */
	public String a() {
		return name;
	}

	/** publish: sends the message on this topic (QoS of the message, 1 by default). */
	public g a(h message) throws MqttException {
		return client.publish(name, message);
	}
}
