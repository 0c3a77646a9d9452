package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.view.View;

/**
 * Tap on an image opened by ImageTouchView.showImage: closes the screen that shows it.
 */
final class ImageClickListener implements View.OnClickListener {

    final ImageTouchView view;

    ImageClickListener(ImageTouchView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Only an Activity context can be finished; with any other context the tap does nothing.
        if (view.context instanceof Activity) {
            ((Activity) view.context).finish();
        }
    }
}
