package cn.rallatra.mforce.widget.common.location;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * In select mode, dragging the map lifts the pin and shows the loading popup; releasing takes the
 * map centre as the picked point and looks up its address. Outside select mode touches only move
 * the map.
 */
final class MapTouchListener implements View.OnTouchListener {

    private final Location owner;

    MapTouchListener(Location owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!owner.selectMode) {
            // False lets the map handle touches normally outside select mode.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                owner.showLoading();
                // Lifts the pin 30 px over 500 ms; a new animation starts on every move event.
                Animation lift = new TranslateAnimation(0.1f, 0, 0.1f, -30f);
                lift.setDuration(500);
                owner.locationIcon.startAnimation(lift);
                break;
            }
            // Any other action, including up and cancel, settles the picked point.
            default: {
                GeoPoint center = owner.mapView.getMapCenter();
                // E6 values are micro-degrees, so 39915000 gives 39.915.
                owner.currentPoint.latitude = center.getLatitudeE6() / 1E6;
                owner.currentPoint.longitude = center.getLongitudeE6() / 1E6;
                // The old address no longer fits the new point; the lookup below is meant to fill
                // it again.
                owner.currentPoint.address = null;
                // Cleared and re-added so only the rebuilt marker overlay is on the map.
                owner.mapView.getOverlays().clear();
                owner.initOverlay();
                owner.mapView.getOverlays().add(owner.overlay);
                if (owner.tracker != null) {
                    owner.tracker.setCenter(center);
                }
                break;
            }
        }
        // The map still handles the gesture and pans.
        return false;
    }
}
