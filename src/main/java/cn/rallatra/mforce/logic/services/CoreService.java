package cn.rallatra.mforce.logic.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.mforce.ServiceCallback;
import cn.rallatra.mforce.logic.LoginManager;
import cn.rallatra.mforce.logic.MessageSender2;
import cn.rallatra.mforce.logic.MqttMessageDispatcher;
import cn.rallatra.mforce.logic.Refreshable;
import cn.rallatra.mforce.logic.SendMessageProcess;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.cache.MqttManager;
import cn.rallatra.mforce.utils.AppLogger;

/**
 * MForce core background service. It owns the push connection (MqttManager), the login process
 * (LoginManager), the message senders (MessageSender2, SendMessageProcess) and the callback hub
 * (ServiceCallbackInvoker) through which the app is told what happened. The app reaches it through
 * the binder returned by onBind, a CoreServiceDelegate that forwards every ICoreService call to the
 * method of the same slot here.
 */
public final class CoreService extends Service implements Refreshable {

	private static final String TAG = "CoreService";

	/**
	 * The hub of the running service; null while no service is created.
	 */
	private static ServiceCallbackInvoker callbackHub;

	private ServiceCallbackInvoker invoker;

	private CoreServiceDelegate binder;

	private MqttManager mqttManager;

	private LoginManager loginManager;

	private MessageSender2 messageSender;

	private SendMessageProcess sendMessageProcess;

	private LogoutReceiver logoutReceiver;

	/**
	 * Null when no service is running, so callers must check.
	 */
	public static ServiceCallbackInvoker getCallbackHub() {
		return callbackHub;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logInfo(TAG, "onCreate()");

		invoker = new ServiceCallbackInvoker(this, this);
		callbackHub = invoker;
		binder = new CoreServiceDelegate(this);

		MqttMessageDispatcher dispatcher = new MqttMessageDispatcher(this);
		mqttManager = new MqttManager(this, invoker, dispatcher);
		loginManager = new LoginManager(this, new UserManager(this), mqttManager, invoker);
		messageSender = new MessageSender2(this, mqttManager, invoker, dispatcher, this);
		sendMessageProcess = new SendMessageProcess(this, mqttManager, invoker);

		// MqttManager announces a kick-out through the local broadcast manager.
		logoutReceiver = new LogoutReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
				new IntentFilter("cn.soldalix.mforce.action.MQTT_READY_TO_LOGOUT"));

		// Restores a stored login and connects the push channel when there is one.
		loginManager.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		AppLogger.logInfo(TAG, "onDestroy()");
		if (logoutReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
		if (loginManager != null) {
			loginManager.quit();
		}
		if (messageSender != null) {
			messageSender.quit();
		}
		if (sendMessageProcess != null) {
			sendMessageProcess.release();
		}
		if (callbackHub == invoker) {
			callbackHub = null;
		}
		super.onDestroy();
	}

	// ---- ICoreService slots, as CoreServiceDelegate forwards them ----

	final void registerCallback(ServiceCallback callback) {
		invoker.setCallback(callback);
	}

	final void unregisterCallback() {
		invoker.setCallback(null);
	}

	/**
	 * Logs the current user out of the push channel: pending work is dropped and a "userlogout"
	 * message is sent; its delivery calls refresh(), which closes the connection. Without a
	 * connection the channel is closed at once.
	 */
	final boolean logout() {
		AppLogger.logInfo(TAG, "logout()");
		cancelPendingTasks();
		if (!messageSender.sendLogout()) {
			mqttManager.disconnect(true);
		}
		return true;
	}

	/**
	 * Called once the logout message has been delivered.
	 */
	@Override
	public final void refresh() {
		mqttManager.disconnect(true);
	}

	/**
	 * Queues a service request (sync contacts 783, apps 2816, menus 2310, ...) tagged with the
	 * caller's request id.
	 */
	final boolean sendMessage(int eventId, Bundle extras, String tag) {
		return messageSender.postAction(eventId, extras, tag);
	}

	/**
	 * Builds and runs the request of the given type at once.
	 */
	final boolean sendMessageWithTarget(int eventId, Bundle extras, String userId, String requestId) {
		return messageSender.executeAction(eventId, extras, userId, requestId);
	}

	/**
	 * Sends the stored (school) message saved under this request id.
	 */
	final boolean requestData(String requestId) {
		return sendMessageProcess.sendMessage(requestId);
	}

	/**
	 * Sends the stored message msgId of app appId.
	 */
	final boolean sendWithExtra(String appId, String msgId) {
		return messageSender.sendMessage(appId, msgId);
	}

	/**
	 * Sends the stored message msgId of app appId, of local row id id.
	 */
	final boolean sendWithDelay(String appId, String msgId, long id) {
		return messageSender.sendMessageWithId(appId, msgId, id);
	}

	final boolean login(String companyAccount, String accountName, String password, int type,
			String serverToken, String requestId) {
		return loginManager.login(companyAccount, accountName, password, type, serverToken,
				requestId, null);
	}

	final boolean loginWithTime(String companyAccount, String accountName, String password,
			long centerId, String requestId) {
		return loginManager.experienceLogin(companyAccount, accountName, password, centerId,
				requestId);
	}

	final boolean setMessagingEnabled(boolean enabled) {
		return messageSender.setGetMessagesEnabled(enabled);
	}

	/**
	 * Sends the read receipts stored for these apps.
	 */
	final boolean subscribeTopics(String[] appIds) {
		return messageSender.sendReadReceipts(appIds);
	}

	/**
	 * 0 not connected, 1 connecting, 2 connected.
	 */
	final int getConnectionState() {
		return mqttManager.getConnectionState();
	}

	/**
	 * Sends a message given as JSON at once over HTTP (ServiceCalls.deleteData, e.g. a meeting
	 * call); a failure reaches the app as SEND_MESSAGE_DIRECTLY_FAILED.
	 */
	final boolean sendRaw(String messageJson) {
		return messageSender.sendUrgently(messageJson);
	}

	final void reconnect() {
		mqttManager.reconnectAsync();
	}

	/**
	 * Drops the queued send of the chat message msgId of the current user.
	 */
	final boolean cancelSend(String msgId) {
		messageSender.cancelPendingSend("515151", msgId, UserInfo.getInstance().getUserId());
		return true;
	}

	/**
	 * The app asks through this slot which app the user initialisation is loading now: "id,name",
	 * or null when none is running.
	 */
	final String getCurrentUserId() {
		return messageSender.getPullInitProgress();
	}

	/**
	 * Sends a message given as JSON (ServiceCalls.sendMessage). The answer reaches the app as
	 * RECV_MQTT_MSG, a failure as SEND_MESSAGE_DIRECTLY_FAILED.
	 */
	final boolean handleTopic(String messageJson) {
		return messageSender.sendDirectly(messageJson);
	}

	// ---- LogoutReceiver ----

	final void cancelPendingTasks() {
		messageSender.reset();
	}

	// ---- ServiceCallbackInvoker.onServiceReady, after every push connect ----

	/**
	 * Starts the user initialisation pull.
	 */
	final void startUserTransferTask() {
		// The first contact load of a login (user_init_contact set by the login, cleared by the answer).
		if (cn.rallatra.mforce.logic.PreferenceUtils.isUserInitContact(this, UserInfo.getInstance().getUserId())) {
			messageSender.syncContacts();
		}
		messageSender.sendPullInit();
	}

	/**
	 * Pulls the messages missed while offline (within the sender's own time limits).
	 */
	final void startDownloadTask() {
		messageSender.setGetMessagesEnabled(true);
	}

	/**
	 * Makes sure deliveries on the push channel reach the sender.
	 */
	final void enableSensorInteface() {
		mqttManager.setMessageListener(messageSender);
	}

	/**
	 * Sends the read receipts stored while offline.
	 */
	final void processCachedTopics() {
		messageSender.sendReadReceipts(null);
	}

	/**
	 * Resends the sync requests still waiting for an answer.
	 */
	final void reportIfGreaterThan() {
		messageSender.requestSyncMessages();
	}

}
