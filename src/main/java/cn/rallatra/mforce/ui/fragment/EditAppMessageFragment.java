/*
 * Edits an existing app message's text and media, then passes the change to submitData as a type
 * "3002" MqttMessage. onActivityCreated loads the message's stored files and binds them, which
 * fills existingFiles and creates removedIds. onConfirm then builds the media list: one text
 * entry, a status "1" entry for each grid item without an id, and a status "d" entry for each
 * stored file of a type other than 4 whose id no longer appears among the grid items. Any sender
 * result marks the edit saved and leaves the screen. bindMedia must run before onConfirm, because
 * onConfirm clears removedIds, which bindMedia creates.
 */
package cn.rallatra.mforce.ui.fragment;

import static cn.rallatra.android.framework.util.StringUtil.isEmpty;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class EditAppMessageFragment extends MediaEditFragment {

    /**
     * Files as loaded at bind time; on confirm they are compared against the grid to find which
     * ones get a deletion entry.
     */
    private ArrayList<MsgFile> existingFiles;

    /**
     * Reused on each confirm to hold the ids of grid items that carry an id; those ids are
     * excluded from the deletion entries.
     */
    private List<String> removedIds;

    /**
     * Maps the stored type to a media type string: 0 photo, 1 audio, 2 video, and anything else a
     * generic file, so type 7 yields "attachmentFile". The status is left for the caller to set.
     */
    private static AppMessage.Media createMedia(int msgTyep, String mid, String fileUri, String fileName, String extendUri, long fileSize) {
        String type;
        switch (msgTyep) {
            case 0:
                type = "attachmentPhoto";
                break;
            case 1:
                type = "attachmentAudio";
                break;
            case 2:
                type = "attachmentVideo";
                break;
            default:
                type = "attachmentFile";
        }
        AppMessage.Media m = new AppMessage.Media();
        m.setId(mid);
        m.setType(type);
        m.setFileUri(fileUri);
        m.setFileName(fileName);
        m.setSize(fileSize);
        m.setExtendUri(extendUri);
        return m;
    }

    /**
     * Builds the fragment with the app and message ids placed in its arguments through putIds.
     */
    public static EditAppMessageFragment newInstance(String appId, String msgId) {
        EditAppMessageFragment f = new EditAppMessageFragment();
        Bundle b = new Bundle();
        putIds(b, appId, msgId);
        f.setArguments(b);
        return f;
    }

    /**
     * Adds a status "d" entry to outList for each stored file whose type is not 4 and whose id is
     * absent from removeIds. With stored ids a and b and a grid still holding a, only b is added.
     * A null or empty dbFiles adds nothing.
     */
    private static void collectMedia(List<AppMessage.Media> outList,
                                     List<MsgFile> dbFiles, List<String> removeIds) {
        if (dbFiles != null && !dbFiles.isEmpty()) {
            for (MsgFile mf : dbFiles) {
                final String mid = mf.getAId();
                int msgType = mf.getType();
                if (msgType != 4) {
                    if (!removeIds.contains(mid)) {
                        AppMessage.Media m = createMedia(msgType, mid, mf.getRemoteUri(), mf.getFileName(),
                                mf.getLocalUri(), mf.getLength());
                        m.setStatus("d");
                        outList.add(m);
                    }
                }
            }
        }
    }

    /**
     * Every result, success or error, ends editing the same way; errorMessage is not read.
     */
    @Override
    public void onResult(MessageSender caller, String action, String errorMessage) {
        markSaved();
        getActivity().onBackPressed();
    }

    @Override
    protected void bindMedia(ArrayList<MsgFile> mediaList) {
        // Keeps the loaded list for the deletion checks and starts a fresh id list before the base
        // class binds the media.
        existingFiles = mediaList;
        removedIds = new ArrayList<String>();
        super.bindMedia(mediaList);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_app_msg_minutes_title);
    }

    @Override
    protected void onConfirm() {
        if (validateInput()) {
            final EditText editor = getInputText();
            UiUtil.hideSoftInput(getActivity(), editor);
            final String appId = getAppId();
            final String key = getMsgId();
            final MediaItem[] items = getMediaAdapter().getAllItems();

            final MqttMessage msg = new MqttMessage();
            NetworkUtils2.prepare(msg);
            msg.setId(key);
            msg.setAppId(appId);
            msg.setType("3002");
            // The message may already carry a media list; it is emptied so that only the entries
            // built below are sent, or a new one is created and attached when none exists.
            List<AppMessage.Media> medias = msg.getMedias();
            if (medias != null) {
                medias.clear();
            }
            if (medias == null) {
                medias = new ArrayList<AppMessage.Media>();
                msg.setMedias(medias);
            }
            // Collect the ids of grid items that have one; every stored file matching such an id
            // escapes the "d" marking later on.
            final List<String> removeIds = removedIds;
            removeIds.clear();
            if (items != null && items.length > 0) {
                for (MediaItem item : items) {
                    String id = item.getId();
                    if (!isEmpty(id)) {
                        removeIds.add(id);
                    }
                }
            }
            final String text = editor.getText().toString();
            final MsgFile headerItem = getHeaderItem();
            // Without a header item the text entry has a null id.
            final String textId = (headerItem != null) ? headerItem.getAId() : null;
            final AppMessage.Media m = new AppMessage.Media();
            m.setType("attachmentText");
            m.setStatus("1");
            m.setFileUri(text);
            m.setId(textId);
            medias.add(m);

            // Existing text that is cleared is sent for deletion. An id of "t1" with text "" gives
            // status "d". With no header item the status stays "1", even when the text is empty.
            if (!isEmpty(textId)) {
                if (isEmpty(text)) {
                    m.setStatus("d");
                }
            }

            if (items != null && items.length > 0) {
                for (MediaItem item : items) {
                    String mid = item.getId();
                    AppMessage.Media media = null;
                    // Only items without an id are sent, with status "1". Items that have an id
                    // are not resent; their stored file is simply left out of the deletion
                    // entries.
                    if (isEmpty(mid)) {
                        media = createMedia(item.getType(), mid, item.getFileUri(), item.getFileName(), item.getExtendUri(), item.getSize());
                        media.setStatus("1");
                    }
                    if (media != null) {
                        medias.add(media);
                    }
                }
                collectMedia(medias, existingFiles, removeIds);
            }
            else {
                if (existingFiles != null && !existingFiles.isEmpty()) {
                    for (MsgFile mf : existingFiles) {
                        final String mid = mf.getAId();
                        int msgType = mf.getType();
                        if (msgType != 4) {
                            AppMessage.Media media = createMedia(msgType, mid, mf.getRemoteUri(), mf.getFileName(),
                                    mf.getLocalUri(), mf.getLength());
                            media.setStatus("d");
                            medias.add(media);
                        }
                    }
                }
            }

            submitData(msg);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String appId = getAppId();
        final String misId = getMsgId();

        // Loads the stored files of types 7, 8, 4, 6 and 5 for this app, message and current user.
        // Binding them also sets existingFiles and removedIds.
        final ArrayList<MsgFile> dbFiles = MsgFile.findByTypes(getActivity(),
                appId, misId, new int[] { 7, 8, 4, 6, 5 }, UserInfo
                        .getInstance().getUserId());
        bindMedia(dbFiles);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showInput();
        showMediaGrid();
    }
}
