/*
 * Runs the scheduler's connector checkConnection once on its own thread.
 */
package cn.rallatra.mforce.logic;

final class ReconnectThread extends Thread {

	final ReconnectReceiver receiver;

	ReconnectThread(ReconnectReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.scheduler.connector.checkConnection();
	}
}
