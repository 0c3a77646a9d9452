// Adapter for Eclipse Paho MQTT 1.2.5 (org.eclipse.paho.client.mqttv3) under the one-letter names the app calls: MqttConnectOptions (one-letter name f), which in the app also carries the server URI and client id.
package org.eclipse.paho.client.mqttv3;

public class f extends MqttConnectOptions {

	private String serverURI;
	private String clientId;

	public f() {
	}

	/** The server URI the client connects to. */
	public void c(String serverURI) {
		this.serverURI = serverURI;
	}

	/** The client id. */
	public void b(String clientId) {
		this.clientId = clientId;
	}

	/** setUserName */
	public void a(String userName) {
		setUserName(userName);
	}

	/** setPassword */
	public void a(char[] password) {
		setPassword(password);
	}

	/** setCleanSession(false): the broker keeps the session (and its subscriptions) between connections. */
	public void f() {
		setCleanSession(false);
	}

	/** setKeepAliveInterval: 240 s, so an idle mobile connection is pinged every four minutes. */
	public void d() {
		setKeepAliveInterval(240);
	}

	/** setConnectionTimeout: 30 s. */
	public void l() {
		setConnectionTimeout(30);
	}

	String serverURI() {
		return serverURI;
	}

	String clientId() {
		return clientId;
	}
}
