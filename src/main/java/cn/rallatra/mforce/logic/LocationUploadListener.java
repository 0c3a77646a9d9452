/*
 * Turns location results into messages on the scheduler's handler. A result type of 1 with usable
 * coordinates posts message 1 carrying the LocationInfo, and any other result type posts empty
 * message 2. Each result is logged before it is posted.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.common.location.LocationInfo;
import cn.rallatra.mforce.widget.common.location.LocationListener;

/**
 * Location listener.
 */
final class LocationUploadListener implements LocationListener {
    final LocationUploadScheduler owner;

    LocationUploadListener(LocationUploadScheduler owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationResult(int resultType, LocationInfo locationInfo) {

        if (resultType == 1) {
            double latitude = locationInfo.getLatitude();
            double longitude = locationInfo.getLongitude();

            AppLogger.logInfo("LocationUpload", String.format("onLocationResult(%d,%s,%s,%s)",
                    resultType, String.valueOf(latitude),String.valueOf(longitude), locationInfo.getAddress()));

            // Coordinates above 180 are treated as invalid and not committed.
            if (latitude > 180 || longitude > 180) {
                return;
            }

            // The LocationInfo rides as the message's obj. For example, latitude 31.2 and
            // longitude 121.5 pass the check above and are posted.
            owner.handler.obtainMessage(1, locationInfo).sendToTarget();
        } else {
            AppLogger.logInfo("LocationUpload", String.format("onLocationResult(%d)", resultType));
            owner.handler.sendEmptyMessage(2);
        }
    }
}
