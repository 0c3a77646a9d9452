/*
 * Video variant of the multimedia card: it picks type-2 files, shows a fixed video placeholder
 * instead of loading a thumbnail, and on tap opens the file with FileOpener instead of the image
 * viewer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.FileOpener;
import cn.soldalix.mforce.R;

public class CardVideo extends CardMultiMedia {

    @Override
    protected final void loadImage(String localUri) {
        image.setBackgroundResource(R.drawable.card_video_default);
    }

    @Override
    protected final int getMediaType() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        MsgFile file = getProduct();
        if (file == null) {
            return;
        }

        // The type was already matched in deactivate; this check keeps the tap inert for any other
        // file.
        if (file.getType() != 2) {
            return;
        }

        FileOpener.openFile(getHost(), file.getLocalUri(), file.getRemoteUri(),
                file.getFileName(), file.getLength(), file.getType(),
                3017);
    }

}
