package cn.rallatra.mforce.logic.transport.cache;

/**
 * Runs MqttManager.checkConnection on its own thread (MqttManager.reconnectAsync).
 */
final class ConnectRunnable implements Runnable {
    private final MqttManager manager;

    ConnectRunnable(MqttManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.checkConnection();
    }
}
