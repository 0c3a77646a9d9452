/*
 * Handles taps on attachment views in the message list. The tapped view's tag is used as a message
 * key, the fragment's itemsByKey map supplies the first attachment for that key, and the
 * attachment's type picks the action. For type 0 the message's stored level is looked up, and
 * either the fragment's options dialog opens or a one-image viewer starts. For type 1 a local
 * voice file is handed to the fragment's playback toggle and the attachment is marked viewed. The
 * listener writes the fragment's playingKey, voicePath, voiceView and playing fields directly, and
 * nothing happens when the network check fails.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgSummary;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class ImageClickListener implements View.OnClickListener {

    /**
     * Owning fragment; its package-visible itemsByKey map and playback fields are read and written
     * directly from here.
     */
    final MessageInputFragment fragment;

    /**
     * Last tapped attachment and key, overwritten on every click and only read within the same
     * onClick call.
     */
    private MsgAttachment clickedMessage;
    private String clickedKey;
    /**
     * Used for the network check and for the summary database query.
     */
    private Context context;

    public ImageClickListener(MessageInputFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // The view's tag must be a String message key set by the adapter; any other tag type fails
        // this cast.
        clickedKey = (String) v.getTag();
        if (!StringUtil.isEmpty(clickedKey)) {
            if (fragment.itemsByKey != null && !fragment.itemsByKey.isEmpty()) {
                ArrayList<MsgAttachment> items = fragment.itemsByKey.get(clickedKey);
                if (items != null && !items.isEmpty()) {
                    // Only the first attachment stored under the key is acted on; any others in
                    // the list are ignored.
                    clickedMessage = items.get(0);
                    if (clickedMessage != null) {
                        // Without network the tap is ignored entirely, even for a voice file that
                        // already exists locally.
                        if (NetworkUtils2.isAvailable(context)) {
                            switch (clickedMessage.getType()) {
                                // 图片
                                case 0: {
                                    String requestId = clickedKey;
                                    int type = clickedMessage.getType();
                                    String path = clickedMessage.getLocalUri();

                                    // -----检查状态
                                    final MsgSummary summary = MsgSummary
                                            .queryByMsgIdAndUser(context, requestId, fragment.currentUserName());
                                    // A missing summary gets level -15, which showOptionsIfMatched
                                    // does not match (it reacts only to -14), so the image viewer
                                    // opens.
                                    final int status = summary != null ? summary.getLevel()
                                            : -15;
                                    // At level -14 the fragment records this key as the dialog
                                    // target and shows its options dialog instead of the viewer.
                                    if (!fragment.showOptionsIfMatched(requestId, status)) {
                                        final ArrayList<ViewImagesFragment.Image> imageList = new ArrayList<>();
                                        ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                                        image.setLocalUri(clickedMessage.getLocalUri());
                                        image.setRemoteUri(clickedMessage.getRemoteUri());
                                        image.setId(clickedMessage.getId());
                                        image.markSaved();
                                        imageList.add(image);
                                        // Opens the viewer at index 0 of the one-image list, with
                                        // saving enabled and title bar strategy 9.
                                        fragment.getActivity().startActivity(ViewImages.setTitleBarStrategy(ViewImages.enableSave(ViewImages.createImagesIntent(fragment.getActivity(), imageList, 0)),9));
                                    }
                                    break;
                                }
                                case 1: {
                                    int status = clickedMessage.getStatus();
                                    final String path = clickedMessage.getLocalUri();
                                    String requestId = clickedKey;
                                    // Playback starts only for a non-empty local path with status
                                    // exactly 100 whose file exists; any other case leaves the tap
                                    // without effect.
                                    if (!StringUtil.isEmpty(path) && status == 100 && FileUtil.fileExists(path)) {
                                        // 点播的不同的目标时，停止其他目标的播放状态，创建新的播放任务
                                        if (fragment.playingKey != null && !fragment.playingKey.equals(requestId)) {
                                            // Clearing playing makes the toggle below start
                                            // playback of the new key instead of stopping.
                                            // Example: A is playing and B is tapped, so playing
                                            // becomes false and the toggle calls setPlaying(true),
                                            // which plays B. Tapping A again while it plays leaves
                                            // playing true, so the toggle stops it and clears
                                            // playingKey.
                                            fragment.playing = false;
                                        }
                                        fragment.playingKey = requestId;
                                        String attachId = requestId;
                                        fragment.voicePath = path;
                                        // voicePath and voiceView must be set before the toggle,
                                        // because setPlaying reads both when it starts playback.
                                        fragment.voiceView = (MusicPlayerImageView) v
                                                .findViewById(R.id.image_chatvoice_chat_item_voice);
                                        long itemId = clickedMessage.getId();
                                        String key = attachId;
                                        MusicPlayerImageView view = fragment.voiceView;
                                        // After toggling, the attachment row is marked viewed by
                                        // its id, whether playback started or stopped.
                                        fragment.toggleVoicePlayback();// 播放声音
                                        // -----标记听过的消息
                                        MsgAttachment.markViewed(fragment.getActivity(), itemId);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
}
