/*
 * An image view that shows a map for a given location once it has a size. A location set before
 * measurement is stored and replayed from onSizeChanged. Loading events reach a callback through
 * an adapter.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.ImageDisplay;

public class MapImageView extends ImageView {

    private boolean pendingLocation;

    private double latitude;

    private double longitude;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayer;

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setLocation(double latitude, double longitude) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A zero size in both dimensions means the view hasn't been measured yet, so the request
        // is parked until onSizeChanged.
        if (width > 0 || height > 0) {
            ImageDisplay.displayMapLocation(this, latitude, longitude, displayer);
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
            pendingLocation = true;
        }
    }
    
    /**
     * Call before setLocation; otherwise displayer is still null when the load starts.
     */
    public final void setLoadingCallback(MapLoadingCallback callback) {
        displayer = new MapLoadingCallbackAdapter(callback);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (pendingLocation) {
            // Cleared before the replay, so the replayed setLocation can park the location again
            // if the size is still zero.
            pendingLocation = false;
            setLocation(latitude, longitude);
        }
    }
}
