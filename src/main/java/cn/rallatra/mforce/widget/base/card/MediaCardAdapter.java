/*
 * Grid adapter for message files that picks a layout and an icon by file type. Images get a local
 * thumbnail or remote picture, documents get an icon looked up from their file name, and audio
 * shows a playing or paused icon together with its length. When a selector player is set, it tells
 * which audio is playing: its current source name is compared with the file id. The audio loading
 * state is toggled by posting ShowPlayButtonRunnable or HidePlayButtonRunnable to the cell's
 * loading bar.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.grid.EditGridViewHolder;
import cn.rallatra.mforce.widget.base.grid.EditableGridAdapter;
import cn.rallatra.mforce.widget.common.audioplayer.AudioSource;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.soldalix.mforce.R;

import java.io.File;

final class MediaCardAdapter extends EditableGridAdapter<MsgFile> {
    private AvatarLoader selector;
    private Context context;

    public MediaCardAdapter(Context context) {
        // Holds the application context, so the adapter does not keep a reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected final void bindViewHolder(EditGridViewHolder viewHolder,
                                        int position) {
        MsgFile media = getItem(position);
        int type = media.getType();
        // Types 0 and 5 prefer the thumbnail derived from the local URI when that file exists,
        // then the remote URI, then a placeholder picture.
        if (type == 0 || type == 5) {
            String remoteUri = media.getRemoteUri();
            String preview = ImageDisplay.thumbUrl(media.getLocalUri());
            if (!StringUtil.isEmpty(preview) && new File(preview).exists()) {
                ImageDisplay.displayDefault(viewHolder.icon, preview);
            } else if (!StringUtil.isEmpty(remoteUri)) {
                ImageDisplay.displayPicture(viewHolder.icon, remoteUri);
            } else {
                viewHolder.icon.setImageResource(R.drawable.picture);
            }
        } else if (type == 3 || type == 6 || type == 2 || type == 8) {
            String fileName = media.getFileName();
            String localUri = media.getLocalUri();
            // A missing file name is taken from the last path part of the local URI so the icon
            // lookup has a name; for example, a local path ending in report.pdf yields report.pdf.
            if (StringUtil.isEmpty(fileName) && !StringUtil.isEmpty(localUri)) {
                fileName = new File(localUri).getName();
            }
            int res = NetworkUtils2.getFileIconRes(NetworkUtils2
                    .getMimeType(fileName));
            viewHolder.icon.setImageResource(res);
        } else if (type == 1 || type == 7) {

            int status = media.getStatus();
            // Status 1 shows the loading state. Any other status shows the length text and marks
            // the cell as playing when the selector's current source name equals the file id, for
            // example source name "42" for file id 42.
            if (status == 1) {
                viewHolder.loadingBar.post(new ShowPlayButtonRunnable(this, viewHolder));
            } else {
                viewHolder.loadingBar.post(new HidePlayButtonRunnable(this, viewHolder));
                AudioSource audio = null;
                if (selector != null) {
                    audio = selector.getCurrentSource();
                }
                String revId = null;
                if (audio != null) {
                    revId = audio.getName();
                }
                if (StringUtil.equalsNonNull(revId, String.valueOf(media.getId()))) {
                    viewHolder.icon.setImageResource(R.drawable.ic_audio_playing);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_audio_paused);
                }

                viewHolder.lengthText.setText(context.getString(R.string.audio_length_format,
                        NetworkUtils2.toSeconds(media.getLength())));
            }
        }
    }

    public final void setSelector(AvatarLoader selector) {
        this.selector = selector;
    }

    @Override
    protected final int getLayoutResId(int position) {
        // Audio cells, view type 7, use the audio layout; all other cells use the generic item
        // layout.
        return getItemViewType(position) == 7 ? R.layout.grid_audio_without_delete_item :
                R.layout.widget_grid_item;
    }

    @Override
    public final int getItemViewType(int position) {
        // Maps file type to view type: 1 or 7 give 7, 2 or 8 give 8, 3 or 6 give 9, and any other
        // type gives 6, so type 5 yields 6.
        int type = getItem(position).getType();
        int what = 6;
        if (type == 1 || type == 7) {
            what = 7;
        } else if (type == 2 || type == 8) {
            what = 8;
        } else if (type == 3 || type == 6) {
            what = 9;
        }
        return what;
    }

    @Override
    public final int[] getViewTypes() {
        // Lists the four values that getItemViewType can return.
        int[] what = new int[]{6, 7, 8, 9};
        return what;
    }
}
