package cn.rallatra.mforce.logic.transport.cache;

/**
 * Closes a paho client off the caller's thread (MqttManager.disconnect(true)); the manager has
 * already dropped its reference to it.
 */
final class ConnectThread extends Thread {
    private final MqttManager manager;
    private final org.eclipse.paho.client.mqttv3.d client;

    ConnectThread(MqttManager manager, org.eclipse.paho.client.mqttv3.d client) {
        this.manager = manager;
        this.client = client;
    }

    @Override
    public final void run() {
        manager.closeClient(client);
    }
}
