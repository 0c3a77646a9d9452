/*
 * Opens the behavior for a tapped route-map marker, passing the message id at that marker's index.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;

import cn.rallatra.mforce.widget.common.location.ItemClickListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/*package*/ final class MarkerClickListener implements ItemClickListener {

    final RouteMapItem owner;

    /*package*/MarkerClickListener(RouteMapItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onMarkerClick(int index) {
        WidgetEnvironment host = owner.getHost();
        // The index maps to msgIds because renderRoute appends each point and its msgId together.
        WidgetHelper.openBehavior(host, host.getAppId(), owner.msgIds.get(index), owner.behaviorId, new Bundle());
    }
}
