/*
 * Handles messages on the thread whose Looper it was created with. Message 1, posted by
 * ImageViewHolder2.onResult, hides the holder's progress bar and original-image button and reruns
 * showImage with the holder's current image.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ImageUpdateHandler extends Handler {

    final ImageViewHolder2 holder;

    ImageUpdateHandler(ImageViewHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Any other message code goes to the base Handler.
            case 1:
                holder.progressBar.setVisibility(View.GONE);
                holder.originalButton.setVisibility(View.GONE);
                holder.showImage(holder.image);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
