/*
 * Runs per-app user initialization on its own thread while exposing an AsyncTask-like surface:
 * execute stores the arguments and starts the thread, cancel sets a flag, and getStatus reports
 * progress. For each app id it sends an init request with limited retries, and for app 515151 also
 * initializes each IM session listed in the response. Ids still pending are persisted after every
 * completed or skipped app, and start, banner and end intents are dispatched through the
 * broadcaster. Each step checks for cancellation, a change of logged-in user or lost network
 * before going on.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.BannerImage;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.http.DownloadRequest;
import cn.rallatra.mforce.logic.transport.http.HttpMqttRequestor;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;

final class UserInitTask extends Thread {
	private static final String TAG = "HttpMqttUserInitTask";

	final MessageSender2 host;

	private Context context;

	/**
	 * Element 0 is the String[] of app ids to initialize; element 1 is an optional HashMap from
	 * app id to display name.
	 */
	private Object[] taskArgs;

	private AsyncTask.Status status;

	/**
	 * Only a flag checked between steps; it does not interrupt a request already in progress.
	 */
	private boolean cancelled;

	/**
	 * Set just before an app's requests start, so getCurrentApp reports the app being worked on.
	 */
	private String currentAppName;

	private String currentAppId;

	private String userId;

	private HttpMqttRequestor sender;

	private HttpMqttResponseListener requestHelper;

	private ServiceCallbackInvoker broadcaster;

	UserInitTask(MessageSender2 host, Context context,
			MqttMessageDispatcher dispatcher, ServiceCallbackInvoker broadcaster, String userId) {
		this.host = host;
		this.context = context;
		this.userId = userId;
		this.sender = new HttpMqttRequestor();
		this.requestHelper = new HttpMqttResponseListener(this.host,
				this.context, dispatcher, broadcaster);
		this.broadcaster = broadcaster;
	}
	
	/**
	 * Wraps the message in a DownloadRequest (lenient JSON as save path, user id as URI, no
	 * resume), tags it with the request id and response listener, and returns the Result from the
	 * requestor.
	 */
	private Result sendRequest(MqttMessage mqttMessage, int requestId) {
		DownloadRequest toSend = new DownloadRequest();
		
		toSend.setSavePath(mqttMessage.toJsonLenient());
		toSend.setUri(this.userId);
		toSend.setBody(mqttMessage);
		toSend.setResumed(false);

		Request request = new Request();
		request.setId(requestId);
		request.setData(toSend);
		request.setCallback(this.requestHelper);

		return this.sender.execute(request);
	}

	/**
	 * Collects ids of contained messages of type "3001"; returns null, not an empty list, when
	 * there are none.
	 */
	private static ArrayList<String> extractAppIds(MqttMessage message) {
		ArrayList<String> ids = null;
		List<MqttMessage> messages = message.getMfAndroidContentMessageList();
		if (messages != null && !messages.isEmpty()) {
			for (MqttMessage m : messages) {
				if ("3001".equals(m.getType())) {
					String id = m.getId();
					if (ids == null) {
						ids = new ArrayList<String>();
					}
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/**
	 * Persists the remaining ids comma-joined, for example ["a","b"] becomes "a,b" and an empty
	 * list stores "".
	 */
	private void saveAppIds(ArrayList<String> appIds) {
		String[] appIdArray = appIds.toArray(new String[appIds.size()]);
		boolean first = true;
		StringBuilder url = new StringBuilder();
		for (String appId : appIdArray) {
			if (first) {
				url.append(appId);
				first = false;
			} else {
				url.append(',');
				url.append(appId);
			}
		}
		UserSetting.updateValue(this.context, this.userId,
				"user_init_app_ids", url.toString());
	}

	/**
	 * Statuses -2, -1, -3, -5 and 1 trigger another attempt; the caller treats 2 as success and
	 * any other value as a final failure.
	 */
	private static boolean isRetry(int status) {
		return status == -2
				|| status == 1
				|| status == -1
				|| status == -3
				|| status == -5;
	}

	/**
	 * When b is false the cancel flag is ignored, so only a user change, a missing token or an
	 * unavailable network stops the run.
	 */
	private boolean shouldStop(boolean b) {
		boolean c;

		if (b && this.cancelled) {
			AppLogger.logInfo(TAG, "cancelled.");
			c = true;
		} else {
			UserInfo user = UserInfo.getInstance();
			if (!StringUtil.equalsNonNull(this.userId, user.getUserId())
					|| user.getToken() == null) {
				AppLogger.logInfo(TAG, "cancelled by userinfo changed.");
				c = true;
			} else {
				c = !NetworkUtils2.isNetworkAvailable(this.context);
			}
		}

		return c;
	}
	
	public final String getUserId() {
		return this.userId;
	}

	/**
	 * Starts the thread, so a second call fails in Thread.start with IllegalThreadStateException.
	 */
	public final void execute(Object[] args) {
		this.taskArgs = args;
		
		this.status = AsyncTask.Status.PENDING;

		this.start();
	}
	
	public final boolean isCancelled() {
		return this.cancelled;
	}

	public final AsyncTask.Status getStatus() {
		return this.status;
	}

	/**
	 * Always returns true; run later leaves the status RUNNING instead of FINISHED.
	 */
	public final boolean cancel() {
		this.cancelled = true;
		
		return true;
	}

	/**
	 * Returns {appId, appName}, or null until the first app to initialize is reached.
	 */
	public final String[] getCurrentApp() {
		String[] currentApp = null;
		if (this.currentAppId != null) {
			currentApp = new String[2];
			currentApp[0] = this.currentAppId;
			currentApp[1] = this.currentAppName;
		}
		
		return currentApp;
	}

	@Override
	public final void run() {
		this.status = AsyncTask.Status.RUNNING;

		Object[] params = this.taskArgs;
		
	    // Working list of pending ids, trimmed and saved as each app finishes, so the stored
	    // setting always holds the ids not yet done.
	    ArrayList<String> initAppIds = new ArrayList<String>();
		
	    String[] dispatchedAppIds = (String[]) params[0];
	    HashMap<String, String> appNames = (HashMap<String, String>) params[1];

	    Collections.addAll(initAppIds, dispatchedAppIds);
		
		AppLogger.logInfo(TAG, "init appIds: " + Arrays.toString(dispatchedAppIds));

		Result result = null;
		
		// One message is reused for every app, so per-app fields are overwritten each time.
		MqttMessage mqttMessage = new MqttMessage();
		NetworkUtils2.initMessage(mqttMessage);

		// Leaving this block early skips the "init end" notification.
		initLoop: {
			int len = dispatchedAppIds.length;
			for (int i = 0; i < len; i++) {
				String appId = dispatchedAppIds[i];

				if (shouldStop(true)) {
					break initLoop;
				}

				String logAppName = (appNames != null) ? appNames.get(appId) : null;
				AppLogger.logInfo(TAG, "init appId: " + appId + ", appName: "
						+ ((logAppName != null) ? logAppName : ""));

				// These three ids are always initialized; any other id only when an AppRecord
				// exists for it and this user.
				boolean isSpecial = "1000".equals(appId)
						|| "1001".equals(appId)
						|| "10002".equals(appId);
				
				boolean needInit = isSpecial ? true :
					AppRecord.exists(this.context, appId, this.userId);
				
				if (needInit) {
					mqttMessage.setAppId(appId);
					mqttMessage.setRefId(AppMsgManager.randomId());

					if ("1001".equals(appId)) {
						mqttMessage.setContent("rest");
						mqttMessage.setType("3004");
					} else {
						// Clears content and type left over from a previous app, because the
						// message object is shared.
						mqttMessage.setContent((String) null);
						mqttMessage.setType((String) null);
					}

					boolean isRetry = false;
					// Allows at most two attempts: the first pass decrements to 1 and may loop,
					// the second decrements to 0 and ends the loop whatever the status.
					int retries = 2;
					int status;

					Intent initStart = new Intent(
							"cn.soldalix.mforce.action.USER_INIT_ITEM_START");
					String appName = "";
					// No name extra is attached for 10002, and a null name from the map becomes
					// "".
					if (appNames != null && appNames.containsKey(appId) && !"10002".equals(appId)) {
						appName = appNames.get(appId);
						initStart.putExtra("app_name", appName);
					}
					if (appName == null) {
						appName = "";
					}
					
					this.currentAppName = appName;
					this.currentAppId = appId;

					do {
						retries--;
						
						this.broadcaster.dispatch(initStart);

						result = sendRequest(mqttMessage,
								"1001".equals(appId) ? 2 : 1);

						// Checked right after the request, ignoring the cancel flag, so a cancel
						// during a request takes effect only at the next check that passes true.
						if (shouldStop(false)) {
							break initLoop;
						}

						status = result.getStatus();

						if (isRetry(status)) {
							isRetry = true;

							AppLogger.logInfo(TAG, "retry init appId: " + appId);
						} else {
							isRetry = false;
						}

					} while (isRetry && retries > 0);

					// On any status other than 2 the app stays in the pending list and the loop
					// moves on to the next app.
					if (status == 2) {
						// Only app 515151 needs the extra IM session step; any other app counts as
						// successful here.
						boolean successImSession = !"515151".equals(appId);

						if (!successImSession) {
							Object data = result.getData();
							if (data instanceof MqttMessage) {
								ArrayList<String> imSessionIds = extractAppIds((MqttMessage) data);
								if (imSessionIds != null && !imSessionIds.isEmpty()) {
									MqttMessage sessionMessage = new MqttMessage();
									NetworkUtils2.initMessage(sessionMessage);
									// Each session is requested as type "3009" with the session id
									// as parent id and a fresh ref id per session.
									sessionMessage.setId("0");
									sessionMessage.setType("3009");
									sessionMessage.setAppId(appId);

									for (String imSid : imSessionIds) {
										if (shouldStop(true)) {
											break initLoop;
										}

										AppLogger.logInfo(TAG,
												"init im session: " + imSid);

										isRetry = false;
										retries = 2;
										status = 0;

										sessionMessage.setParentId(imSid);
										sessionMessage.setRefId(AppMsgManager
												.randomId());

										do {
											retries--;
											
											this.broadcaster.dispatch(initStart);
											
											result = sendRequest(sessionMessage, 2);

											if (shouldStop(false)) {
												break initLoop;
											}

											status = result.getStatus();

											if (isRetry(status)) {
												isRetry = true;

												AppLogger.logInfo(TAG,
														"retry init im session: "
																+ imSid);
											} else {
												isRetry = false;
											}

										} while (isRetry && retries > 0);

										// The first session that fails skips the remaining
										// sessions and leaves the app pending.
										if (status != 2) {
											successImSession = false;

											break;
										} else {
											successImSession = true;
										}
									}
								} else {
									// A response with no session ids, or data that is not an
									// MqttMessage, counts as success.
									successImSession = true;
								}
							} else {
								successImSession = true;
							}
						}

						if (successImSession) {
							initAppIds.remove(appId);
							saveAppIds(initAppIds);

							// The banner intent is dispatched only for ids outside this fixed
							// built-in set that have a banner image stored for this user.
							if (!"1000".equals(appId)
									&& !"1001".equals(appId)
									&& !"10002".equals(appId)
									&& !"10000".equals(appId)
									&& !"1002".equals(appId)
									&& !"10001".equals(appId)
									&& !"404040".equals(appId)
									&& !"1004".equals(appId)
									&& !"515151".equals(appId)
									&& BannerImage.existsForApp(this.context, appId,
											this.userId)) {
								this.broadcaster.dispatch(new Intent(
										"cn.soldalix.mforce.action.SHOW_BANNER_IF_NOT_SHOWING"));
							}
						}
					}
				} else {
					// Apps that need no init are removed from the pending list without sending any
					// request.
					initAppIds.remove(appId);

					saveAppIds(initAppIds);
				}
			}

			// Reached only when the loop finishes without a break, so a stop skips the end
			// notification.
			AppLogger.logInfo(TAG, "init end");

			UserInfo user = UserInfo.getInstance();
			// The end intent goes out when the user id still matches or a token is present.
			if (StringUtil.equalsNonNull(this.userId, user.getUserId())
					|| user.getToken() != null) {
				this.broadcaster.dispatch(new Intent(
						"cn.soldalix.mforce.action.USER_INIT_END"));
			}
		}
		
		// Left RUNNING when cancelled; a stop caused by a user change or lost network still ends
		// as FINISHED.
		if (!this.cancelled) {
			this.status = AsyncTask.Status.FINISHED;
		}
	}
}
