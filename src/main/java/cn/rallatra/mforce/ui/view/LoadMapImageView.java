/*
 * Pairs a map image with a progress spinner. The inflated layout supplies both, and this view
 * registers itself as the image's loading callback. The spinner shows while a load runs and hides
 * when it completes or fails. setLocation passes coordinates straight to the image.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.soldalix.mforce.R;

public class LoadMapImageView extends RelativeLayout implements MapLoadingCallback {

    private MapImageView mapImageView;
    
    private ProgressBar progressBar;
    
    public LoadMapImageView(Context context) {
        super(context);
        initView(context);
    }
    
    public LoadMapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public LoadMapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context) {
        inflate(context, R.layout.load_map_image, this);
        mapImageView = (MapImageView) findViewById(R.id.map);
        mapImageView.setLoadingCallback(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }
    
    @Override
    public final void onStarted() {
        // Changes visibility only when the spinner isn't already shown, so repeated starts do
        // nothing.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCompleted() {
        // GONE also removes the spinner from layout, not just from view.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onFailed() {
        progressBar.setVisibility(View.GONE);
    }
    
    public final void setLocation(double latitude, double longitude) {
        mapImageView.setLocation(latitude, longitude);
    }
}
