package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * Opens the full map for the position of one card row when its map preview is tapped. Works like
 * LocationClickListener2, but for the card the listener was made with rather than the host's
 * message.
 */
final class LocationClickListener implements View.OnClickListener {

    private final MessageBody card;

    private final WidgetEnvironment host;

    LocationClickListener(MessageBody card, WidgetEnvironment host) {
        this.card = card;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Position location = card.getSupplement();
        if (null == location) {
            AppLogger.logWarning("CardMapShow", "onClick but position is null.");
            return;
        }
        // Both coordinates must parse as doubles.
        final Context context = host.getContext();
        Intent intent = BaseLocation.createIntentWithLocation(context,
                Double.valueOf(location.getLongitude()),
                Double.valueOf(location.getLatitude()), location.getName());
        WidgetHelper.startIntentFromWidget(host, intent);
    }
}
