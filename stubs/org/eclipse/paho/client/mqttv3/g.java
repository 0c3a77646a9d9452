// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: the delivery token (one-letter name g) handed to deliveryComplete, with a() = getMessage.
// Paho 1.2.5 clears a token's message when the broker acknowledges it (QoS 1 and 2), before
// deliveryComplete runs, so the adapter client d remembers each published message by its token
// and hands it in here.
package org.eclipse.paho.client.mqttv3;

public class g {

	private final IMqttDeliveryToken token;
	private final h message;

	g(IMqttDeliveryToken token, h message) {
		this.token = token;
		this.message = message;
	}

	/** getMessage: the message this token delivered. */
	public h a() throws MqttException {
		return message;
	}

	public IMqttDeliveryToken getToken() {
		return token;
	}
}
