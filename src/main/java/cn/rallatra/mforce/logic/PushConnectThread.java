package cn.rallatra.mforce.logic;

/**
 * Work thread for do core Push connect.
 */
final class PushConnectThread extends Thread {
    final LoginManager manager;

    // Constructor.
    PushConnectThread(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Establish push connection in new background thread.
        manager.establishPushConnection();
    }
}
