// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: MqttClient (one-letter name d).
// The app makes it with only a persistence and gives the server URI and client id on the connect
// options, so the real MqttClient is made at connect time (again when either changes).
package org.eclipse.paho.client.mqttv3;

import java.util.HashMap;
import java.util.Map;

public class d {

	private static final long DELIVERY_WAIT_MS = 2000L;

	private final MqttClientPersistence persistence;
	private c callback;
	private MqttClient client;
	private String clientURI;
	private String clientIdentifier;
	/** Published messages by their token, until deliveryComplete hands them on. */
	private final Map<IMqttDeliveryToken, h> inFlight = new HashMap<IMqttDeliveryToken, h>();

	public d(MqttClientPersistence persistence) throws MqttException {
		// A null persistence throws here, whereas paho's MqttClient falls back to a
		// MemoryPersistence.
		if (persistence == null) {
			throw new MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION);
		}
		this.persistence = persistence;
	}

	/** setCallback */
	public synchronized void a(c callback) {
		this.callback = callback;
	}

	/** connect: blocks until connected or failed. */
	public void a(f options) throws MqttException {
		MqttClient current;
		synchronized (this) {
			String uri = options.serverURI();
			String id = options.clientId();
			if (client == null || !equal(uri, clientURI) || !equal(id, clientIdentifier)) {
				if (client != null) {
					try {
						client.close(true);
					} catch (MqttException e) {
						// a client that cannot close is dropped anyway
					}
				}
				client = new MqttClient(uri, id, persistence);
				clientURI = uri;
				clientIdentifier = id;
				client.setCallback(new Bridge());
			}
			current = client;
		}
		current.connect(options);
	}

	/** disconnect */
	public void a() throws MqttException {
		MqttClient current;
		synchronized (this) {
			current = client;
		}
		// Does nothing when not connected, whereas paho's disconnect throws an
		// already-disconnected MqttException.
		if (current != null && current.isConnected()) {
			current.disconnect();
		}
	}

	/** isConnected */
	public synchronized boolean b() {
		return client != null && client.isConnected();
	}

	/** getTopic */
	public j a(String topic) {
		return new j(this, topic);
	}

	g publish(String topic, h message) throws MqttException {
		MqttClient current;
		synchronized (this) {
			current = client;
		}
		if (current == null) {
			throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
		}
		MqttDeliveryToken token = current.getTopic(topic).publish(message.toPaho());
		synchronized (inFlight) {
			inFlight.put(token, message);
			inFlight.notifyAll();
		}
		return new g(token, message);
	}

	/** The message a token delivered, as remembered when it was published. */
	private h messageOf(IMqttDeliveryToken token) {
		synchronized (inFlight) {
			long end = System.currentTimeMillis() + DELIVERY_WAIT_MS;
			while (true) {
				h remembered = inFlight.remove(token);
				if (remembered != null) {
					return remembered;
				}
				// publish() may not have stored the token yet
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				try {
					inFlight.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private synchronized c callback() {
		return callback;
	}

	/** Hands paho's callbacks to the app's c under its names. */
	private final class Bridge implements MqttCallback {
		@Override
		public void connectionLost(Throwable cause) {
			// tokens of a lost connection never complete; their messages are let go
			synchronized (inFlight) {
				inFlight.clear();
			}
			c target = callback();
			if (target != null) {
				target.a(cause);
			}
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			c target = callback();
			if (target != null) {
				h arrived = new h(message.getPayload());
				arrived.qos(message.getQos());
				arrived.retained(message.isRetained());
				target.a(new j(d.this, topic), arrived);
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			h message = messageOf(token);
			c target = callback();
			if (target != null) {
				target.a(new g(token, message));
			}
		}
	}
}
