// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: the message (one-letter name h), with c() = getPayload.
// It is not paho's MqttMessage itself, because the app's subclass (ReceivedMessage) has a
// getPayload() of its own; the adapter client d copies it into a paho MqttMessage to publish.
package org.eclipse.paho.client.mqttv3;

public class h {

	private final byte[] payload;
	private int qos = 1;
	private boolean retained;

	public h(byte[] payload) {
		// A null payload becomes empty here, whereas paho's MqttMessage throws
		// NullPointerException.
		this.payload = payload != null ? payload : new byte[0];
	}

	/** getPayload */
	public byte[] c() throws MqttException {
		return payload;
	}

	int qos() {
		return qos;
	}

	void qos(int qos) {
		this.qos = qos;
	}

	boolean retained() {
		return retained;
	}

	void retained(boolean retained) {
		this.retained = retained;
	}

	MqttMessage toPaho() {
		MqttMessage message = new MqttMessage(payload);
		message.setQos(qos);
		message.setRetained(retained);
		return message;
	}
}
