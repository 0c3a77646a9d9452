/*
 * Media grid for a card that lists message attachments and reacts to taps. Tapping an audio cell
 * plays the file if it is already local or starts fetching it, tapping an image cell opens an
 * image viewer, and the tap is also forwarded to an optional CardActionListener. A finished fetch
 * arrives through onResult, which posts message 0 to this view's own Handler. handleMessage then
 * plays the fetched audio in the tapped cell and reloads the attachment list from the database in
 * the current sort order. The tapped file and its cell are kept in fields between the tap and that
 * callback.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.grid.EditGridViewHolder;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.common.audioplayer.AudioSource;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioview.AudioView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 多媒体
 */
public class CardMultiMediaView extends MFMediaGrid implements Handler.Callback, ResultCallback, MemberGridListener {
    /**
     * Order passed to the database lookup when attachments are reloaded after a fetch; it can be
     * replaced through setSortOrder.
     */
    private static final int[] DEFAULT_ORDER = new int[]{1, 0, 3, 2};

    private MediaCardAdapter adapter;
    private String groupId, sessionId;
    private CardActionListener listener;
    /**
     * File from the most recent tap; handleMessage reads it after a fetch finishes.
     */
    private MsgFile currentMember;
    private AvatarLoader audioPlayer;

    /**
     * Handler bound to the looper of the thread that creates the view, with this view as its
     * callback, so a result delivered on another thread is handled back on that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Cell whose fetch was started, so the finished audio plays in that same cell.
     */
    private View playingView;
    private int[] sortOrder = DEFAULT_ORDER;

    public CardMultiMediaView(Context context) {
        super(context);
    }

    public CardMultiMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for item taps, so that onMemberClick is called.
        super.setItemListener(this);
    }

    public CardMultiMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshMedia() {
        // Clears the adapter's items, if an adapter exists, before the base class refreshes.
        if (adapter != null) {
            adapter.clear();
        }
        super.refreshMedia();
    }

    @Override
    public final void onResult(Result result) {
        // Only error code 1 triggers the follow-up. It is posted as a message rather than handled
        // here, so the UI work runs on the handler's thread; any other code is ignored.
        if (result.getErrorCode() == 1) {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public final void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setMediaController(AvatarLoader audioPlayer) {
        super.setMediaController(audioPlayer);
        // Also kept locally so that audio taps can hand it to the adapter as its selector.
        this.audioPlayer = audioPlayer;
    }

    protected final void setIds(String groupId, String unitId) {
        this.groupId = groupId;
        this.sessionId = unitId;
    }

    public void setMedia(List<MsgFile> items, String groupId, String sessionId) {
        setMedia(items, groupId, sessionId, false);
    }

    /**
     * Creates the adapter on the first call and installs it in the grid. When clear is true, the
     * previous item list is emptied before the new one is set, and any exception thrown by that
     * clear is swallowed.
     */
    public void setMedia(List<MsgFile> items, String groupId, String sessionId, boolean clear) {
        setIds(groupId, sessionId);
        if (adapter == null) {
            adapter = new MediaCardAdapter(getContext());
            setGridAdapter(adapter);
        }

        List<MsgFile> oldItems = adapter.getItems();
        if (clear) {
            if (oldItems != null) {
                // Clearing when the old and new lists are the same object would empty the new
                // items too.
                if (oldItems != items) {
                    try {
                        oldItems.clear();
                    } catch (Exception e) {
                    }
                }
            }
        }
        adapter.setItems(items);
        refresh();
    }

    public final void setSortOrder(int[] sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean onMemberClick(MemberGridView memberGridView, int what, View view, Object data) {
        boolean r = false;
        // Remembered so the async callback knows which file was fetched.
        currentMember = (MsgFile) data;
        if (what == 7) {
            if (NetworkUtils2.isNetworkAvailable(getContext())) {
                // The adapter needs the player so that, when it rebinds, it can mark which audio
                // is currently playing.
                adapter.setSelector(audioPlayer);
                EditGridViewHolder holder = (EditGridViewHolder) view.getTag();
                AudioView v = (AudioView) holder.icon;
                int status = currentMember.getStatus();
                // Status 100 plays the local file at once. Status -1 or 2 starts a fetch of the
                // remote file and shows the spinner and placeholder icon until onResult fires. Any
                // other status does nothing here, but the tap is still forwarded to the listener.
                if (status == 100) {
                    selectMediaItem(getContext(), v, new AudioSource(String.valueOf(currentMember.getId()),
                            currentMember.getLocalUri()));

                } else if (status == -1 || status == 2) {
                    // Saved so that handleMessage can play in this cell once the fetch completes.
                    playingView = view;
                    MessageSender.getInstance(getContext()).sendFileAsync(currentMember.getAppId(),
                            currentMember.getMsgId(), currentMember.getId(), currentMember.getType(),
                            currentMember.getRemoteUri(),
                            true, this);
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.lengthText.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.btn_margin);
                }
            }
        } else if (what == 6) {
            // Without a network the tap is consumed here and the listener is not told.
            if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                return true;
            }
            Intent intent = ViewImages.setTitleBarStrategy(ViewImages.enableSave(
                    ViewImages.createAppImagesIntent(getContext(), groupId, sessionId,
                            currentMember.getId())), 9);
            getContext().startActivity(intent);
        }
        // Taps that reach this point are forwarded with their code and data; the listener's return
        // value is not used.
        if (listener != null) {
            listener.onAction(what, data);
        }
        return r;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean r = true;
        switch (msg.what) {
            // Plays the fetched audio in the remembered cell, then reloads this message's files
            // for the current user in sortOrder and replaces the grid contents, clearing the old
            // list. It does nothing if there was no tap, no saved cell, or the network is now
            // gone; other message codes return false so that the Handler's own handling can run.
            case 0:
                if (currentMember != null) {
                    if (playingView != null) {
                        if (NetworkUtils2.isNetworkAvailable(getContext())) {
                            EditGridViewHolder holder = (EditGridViewHolder) playingView.getTag();
                            AudioView v = (AudioView) holder.icon;
                            selectMediaItem(getContext(), v, new AudioSource(String.valueOf(currentMember.getId()),
                                    currentMember.getLocalUri()));
                            List<MsgFile> items = MsgFile.findByTypes(getContext(),
                                    currentMember.getAppId(),
                                    currentMember.getMsgId(),
                                    sortOrder,
                                    UserInfo.getInstance().getUserId());
                            // The file's app id and message id become the group id and session id
                            // of the refreshed grid.
                            setMedia(items, currentMember.getAppId(), currentMember.getMsgId(), true);
                        }
                    }
                }
                break;
            default:
                r = false;
                break;
        }
        return r;
    }
}
