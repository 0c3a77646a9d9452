/*
 * Passes each tag and message it is given on to AppLogger.logInfo.
 */
package cn.rallatra.mforce.utils;

import org.eclipse.paho.client.mqttv3.a;

public final class MqttLogBridge implements a {

	@Override
	public final void a(String tag, String msg) {
		AppLogger.logInfo(tag, msg);
	}
}
