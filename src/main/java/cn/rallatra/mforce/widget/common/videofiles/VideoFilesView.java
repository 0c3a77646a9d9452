/*
 * A ListView that shows the non-photo, non-audio media of one stored message and marks those whose
 * ids are recorded as selected for it. loadFiles reads the message, filters its media list, looks
 * up the selected ids and installs a new MediaFilesAdapter. refresh later reloads only the
 * selected ids and redraws. After expand, the view measures to the full height of its rows.
 */
package cn.rallatra.mforce.widget.common.videofiles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.rallatra.mforce.logic.db.MessageRecord;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.message.MediaList;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;

import java.util.ArrayList;
import java.util.List;

public class VideoFilesView extends ListView {
    private MediaFilesAdapter adapter;
    private String appId;
    private String behaviorId;
    private String msgId;  // Media Msg Id

    /**
     * Set by expand and never cleared; it is read on each measure pass, so call expand before
     * layout for it to apply.
     */
    private boolean expanded;
    private List<String> selectedIds;

    public VideoFilesView(Context context) {
        super(context);
    }

    public VideoFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFilesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void expand() {
        expanded = true;
    }

    public final void loadFiles(String appId, String behaviorId, String mediaMsgId) {
        this.appId = appId;
        this.msgId = mediaMsgId;
        this.behaviorId = behaviorId;

        // Each call builds a new adapter, dropping the rows of any earlier load.
        adapter = new MediaFilesAdapter(getContext());
        List<Media> files = null;
        MessageRecord message = MessageRecord.load(getContext(), appId, behaviorId, mediaMsgId);
        if (message != null) {
            MediaList mediaList = MediaList.parse(message.getData());
            if (mediaList != null) {
                List<Media> mediaArray = mediaList.getMedias();
                if (mediaArray != null && !mediaArray.isEmpty()) {
                    for (Media media : mediaArray) {
                        String type = media.getType();
                        // Everything except photos and audio is kept, including items with a null
                        // type.
                        if (!"photo".equals(type)
                                && !"audio".equals(type)) {
                            // files stays null when nothing passes the filter, and the adapter
                            // then reports zero rows.
                            if (files == null) {
                                files = new ArrayList<Media>();
                            }
                            files.add(media);
                        }
                    }
                }
            }
        }
        // The behavior id is wrapped in a one-element array; the returned list is shared with the
        // adapter, not copied.
        selectedIds = MsgFile.findAIdsForMsg(getContext(), appId, new String[]{behaviorId}, mediaMsgId);
        adapter.selectedIds = selectedIds;
        adapter.setMedia(files);
        setAdapter(adapter);
    }

    /**
     * Does nothing before loadFiles has run; afterwards it reuses the ids that call stored.
     */
    public final void refresh() {
        if (adapter != null) {
            selectedIds = MsgFile.findAIdsForMsg(getContext(), appId, new String[]{behaviorId}, msgId);
            adapter.selectedIds = selectedIds;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. Passing it with
        // AT_MOST lets the list measure every row instead of stopping at the parent's height.
        if (expanded) {
            // Let the list take its full height inside a scrolling parent
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
