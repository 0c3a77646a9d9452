package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * Click listener shared by the media grids of all answer rows of an AnswerListCell. Tapping a
 * media item (click type 6) opens it in the file viewer; other clicks are left to the grid.
 */
final class MediaGridClickListener implements MemberGridListener {
    final AnswerListCell owner;

    MediaGridClickListener(AnswerListCell owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMemberClick(MemberGridView viewController, int viewType, View itemView, Object item) {
        if (viewType != 6 || !(item instanceof MediaItem)) {
            return false;
        }
        MediaItem media = (MediaItem) item;
        // The local path wins when the file is on the device; otherwise the remote uri is used.
        FileOpener.openFile(owner.getHost(), media.getPath(), media.getFileUri(),
                media.getFileName(), media.getSize(), 0L, 0);
        return true;
    }
}
