/*
 * Click handler for the map image of a LocationItem. It reads the position attached to the host's
 * current message and opens a map screen for its coordinates and name through the widget host.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class LocationClickListener2 implements View.OnClickListener {

	final LocationItem owner;

	LocationClickListener2(LocationItem card) {
		owner = card;
	}

	private void showMap(double longitude, double latitude, String label) {
		final Context context = owner.getHost().getContext();
		Intent intent = BaseLocation.createIntentWithLocation(context, longitude,
				latitude, label);
		WidgetHelper.startIntentFromWidget(owner.getHost(), intent);
	}

	@Override
	public final void onClick(View view) {
		WidgetEnvironment host = owner.getHost();
		MqttMessage message = host.getAppInfo();
		if (null != message) {
			Position location = message.getSupplement();
			// A message without a position is logged and ignored; a null message is ignored
			// without logging.
			if (null == location) {
				AppLogger.logWarning("CardMapShow", "onClick but position is null.");
				return;
			}

			// Coordinates arrive as strings and are parsed here; a non-numeric value throws.
			showMap(Double.valueOf(location.getLongitude()),
					Double.valueOf(location.getLatitude()), location.getName());
		}
	}

}
