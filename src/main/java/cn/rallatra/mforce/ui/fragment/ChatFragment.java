/*
 * Runs one chat conversation screen: it loads a page of messages for the contact id in its
 * arguments into a cursor-backed list, and sends text, images, files and locations by saving them
 * through IMManager and handing them to ServiceCalls. Four content observers and several timers
 * post numbered codes to a Handler, which drives reloads, unread clearing and paging. Order
 * matters: onCreate reads the arguments, onViewCreated resolves the chat type and picks the query,
 * onActivityCreated opens the cursor, adapter, observers and draft, and onDestroyView takes them
 * down. Numbered context-menu items and activity request codes tie together the copy, forward,
 * delete and resend flows, with fields such as forwardSessionId and pendingImageId carrying state
 * between the steps.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.ui.ClassInfoManage;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.ConversationStore;
import cn.rallatra.mforce.logic.IMManager;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.TimedLabel;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.BusinessText;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.db.ImMessage;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.UnreadSession;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.Location;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SelectOriginalImage;
import cn.rallatra.mforce.ui.SessionInfo;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.ui.view.PullListView;
import cn.rallatra.mforce.ui.view.PullRefreshListener;
import cn.rallatra.mforce.ui.view.PullView;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.BitmapUtils;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterActionListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterEmojiListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterSendListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterSpanner;
import cn.rallatra.mforce.widget.common.imfooter.FooterStateListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVisibilityListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVoiceListener;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.common.audioplayer.AnimationPlayable;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatFragment extends DualPanelFragment implements View.OnClickListener, PullRefreshListener, BooleanChecker, FooterActionListener, FooterSendListener, FooterVisibilityListener, FooterVoiceListener, FooterEmojiListener, FooterStateListener {
    /**
     * Captures the text after "fileHeader:" and up to the next "fileHeader:" or ":fileLast",
     * without the markers. For example, "fileHeader:/sd/a.jpg:fileLast" yields "/sd/a.jpg". The
     * copy actions put this same marker pair on the clipboard, and onSendImageFromText strips it
     * from the input.
     */
    protected static final Pattern imageTagPattern = Pattern.compile("(?<=fileHeader:)(.*?)(?=(fileHeader:|:fileLast))", Pattern.CASE_INSENSITIVE);
    /**
     * Static, so every instance shares it. A content click sets it to the list position minus one,
     * which accounts for the single header row.
     */
    static int selectedPosition;
    Context context;
    private AlertDialog syncDialog;
    /**
     * Set in onActivityCreated from UserManager.isCompanyUser. When true, confirmDelete always
     * asks through the sync dialog instead of deleting directly.
     */
    private boolean canSync;
    private String title;
    /**
     * Reset to null whenever playback is cleared, both in clearPlayState and when setPlaying turns
     * playback off.
     */
    String pendingText;
    String contactId;
    String chatName;
    int chatType;
    String avatarUrl;
    /**
     * Voice playback flag that setPlaying changes only on a real transition; togglePlaying flips
     * it.
     */
    boolean playing;
    /**
     * Id of the message picked for forwarding in the context menu. Request code 5 reads it when
     * the contact picker returns.
     */
    private String forwardSessionId;
    /**
     * Receives codes 1 to 6: 1 from the pull refresh, 2 from scheduleReload, 3 from the unread
     * debounce, 4 to 6 from the observers, and 6 again from the reload throttle. onDestroyView
     * removes codes 1, 4, 5 and 6.
     */
    Handler handler;
    String draftKey;
    /**
     * Timestamp of the first row of the initial cursor. reloadMessages asks only for messages
     * since this time.
     */
    long lastMessageTime;
    /**
     * Uptime in milliseconds of the last reload that actually ran; this is the base for the 200 ms
     * throttle.
     */
    long lastRefreshTime;
    /**
     * Kept from the picker or camera launch because FilePathUtil.getFilePath needs it, together
     * with the result intent, to find the file.
     */
    private Intent pendingIntent;
    /**
     * Message id held until the sync dialog's confirm button is pressed.
     */
    String pendingDeleteId;
    /**
     * -4 means no image is waiting. Request code 7 acts only after the copy or forward action has
     * stored a real attachment id here.
     */
    private long pendingImageId = -4;
    /**
     * Path of the last camera capture. Request 11 deletes this file afterwards unless the original
     * image was chosen.
     */
    private String cameraPath;
    /**
     * Row id (column 0) of the message whose context menu was built. A value below 1 makes
     * onContextItemSelected do nothing.
     */
    private long selectedMsgId;
    View.OnClickListener clickListener;
    /**
     * Chosen in onViewCreated. It selects the session queries in loadCursor and reloadMessages,
     * and school mode in readMessageFields.
     */
    boolean useAltQuery;
    /**
     * True only in the school edition when the user role is 13. It sends the title button to
     * ContactInfo instead of SessionInfo.
     */
    private boolean isSchoolChat;
    private Footer footer;
    private ImEditText inputEdit;
    private InputTextWatcher textWatcher;
    private ImageButton titleRightButton;
    private PullListView pullView;
    ListView listView;
    ChatListAdapter adapter;
    Cursor cursor;
    private MessageObserver messageObserver;
    private MessageObserver sessionObserver;
    private MessageObserver groupObserver;
    private MessageObserver contactObserver;
    private ConversationStore draftStore;
    /**
     * Id of the stored draft row; it stays 0 until a draft is found or saved. A value of 1 or more
     * makes onPause save even empty text, so a cleared draft overwrites the old one.
     */
    private long draftId;
    /**
     * Loading indicator inside the list's single header view, shown while pulling for older
     * messages.
     */
    View loadingHead;
    /**
     * Rows requested per load. It starts at 30 and becomes the current count plus 15 each time a
     * pull ends on a full page.
     */
    private int pageSize = 30;
    boolean footerVisible = true;
    IMManager chatLogic;
    /**
     * Details of the contact being chatted with, or null when no contact record exists.
     * useAltQuery can only be true when this is non-null.
     */
    private Contact contactSession;
    /**
     * The current user's own contact details, loaded only in alt-query mode. readMessageFields
     * uses it for rows in state 0.
     */
    private Contact headerSession;
    MessageSender resourceHolder;
    /**
     * Weak references, so these lists do not keep progress views alive. onDestroyView unregisters
     * each view that still exists from MForceApp and then clears the list.
     */
    ArrayList<WeakReference<ProgressTextView>> textProgressRefs;
    ArrayList<WeakReference<ProgressBarView>> barProgressRefs;
    MusicPlayerImageView voiceIcon;
    private AvatarLoader popupHelper;
    private ImageCache popupDelegate;
    /**
     * True between onResume and onPause. reloadMessages clears unread counts only while it is set.
     */
    boolean resumed;
    /**
     * Set through markDraftDirty. onPause writes the draft only when this is set, then resets it.
     */
    boolean draftDirty;
    BitmapCache attachmentCleaner;

    /**
     * Builds and saves an image message (type 0) without sending it. The caller must still pass
     * the returned label to sending.
     */
    static TimedLabel createImageMessage(ChatFragment fragment, String contactId, String path) {
        return fragment.createSimpleMessage(contactId, path, 0, false);
    }

    /**
     * Asks IMManager for a media descriptor, stamps it with the current user, resets the
     * illegal-status flag and saves it locally as message kind 1. It returns null when no
     * descriptor could be built, and sendMessage ignores a null label, so callers can chain the
     * two calls.
     */
    private TimedLabel createMessage(String contactId, String text, int type, int subType, boolean z) {
        TimedLabel timedLabel = null;
        MsgFile msgFile = IMManager.createMediaMessage(text, type, subType, z);
        if (msgFile != null) {
            msgFile.setUserId(UserInfo.getInstance().getUserId());
            AppPreferences.resetIllegalStatusI(getActivity());
            timedLabel = this.chatLogic.saveLocalMsgWithMedia(null, contactId, msgFile, 1);
        }
        return timedLabel;
    }

    /**
     * Shorthand for createMessage with subtype 0. The type is 0 for images and 3 for other files,
     * matching the flags that onClick uses to open attachments.
     */
    final TimedLabel createSimpleMessage(String id, String path, int type, boolean raw) {
        return this.createMessage(id, path, type, 0, raw);
    }

    /**
     * The voice click listener and the handler are created here, so they exist before any
     * lifecycle callback.
     */
    public ChatFragment() {
        this.clickListener = new VoiceItemClickListener(this);
        this.handler = new ChatHandler(this);
    }

    /**
     * Puts the contact id and the title into one argument bundle. The second getArguments call
     * returns that same bundle and adds the title to it, and onCreate reads both keys back.
     */
    public static ChatFragment newInstance(String id, String title) {
        Bundle args = new Bundle();
        args.putString("contact_id", id);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        Bundle args2 = fragment.getArguments();
        args2.putString("title", title);
        fragment.setArguments(args2);
        return fragment;
    }

    /**
     * Does nothing unless the contact still exists for this user and prepareResend accepts the
     * message. A missing network only shows a toast; the message is still handed to ServiceCalls,
     * and an exception marks it failed for the current user.
     */
    private void resendMessage(long seq, String msgId) {
        String selfId = UserInfo.getInstance().getUserId();
        FragmentActivity activity = this.getActivity();
        if (Contact.existsContact(activity, this.contactId, selfId)) {
            AppPreferences.resetIllegalStatusI(activity);
            if (this.chatLogic.prepareResend(msgId)) {
                try {
                    if (!NetworkUtils2.isNetworkAvailable(this.getActivity())) {
                        this.showShortToast(R.string.network_unavailable_retry_later);
                    }
                    ServiceCalls.saveDataWithExpiry("515151", msgId, seq);
                } catch (Exception e2) {
                    AppLogger.logError("ChatFragmentErr", String.format("reSendMsg %s error.", msgId), e2);
                    this.chatLogic.markSendFailed(msgId, selfId);
                }
            }
        }
    }

    /**
     * A null label is ignored. Otherwise it behaves like resendMessage: it warns when offline,
     * passes the label and its timestamp on, and marks the message failed if the call throws.
     */
    private void sendMessage(TimedLabel timedLabel) {
        if (timedLabel != null) {
            try {
                if (!NetworkUtils2.isNetworkAvailable(this.getActivity())) {
                    this.showShortToast(R.string.network_unavailable_retry_later);
                }
                ServiceCalls.saveDataWithExpiry("515151", timedLabel.getLabel(), timedLabel.getTimestamp());
            } catch (Exception e) {
                String msgId = timedLabel.getLabel();
                AppLogger.logError("ChatFragmentErr", String.format("sendMessage %s error.", msgId), e);
                chatLogic.markSendFailed(msgId, UserInfo.getInstance().getUserId());
            }
        }
    }

    /**
     * Static bridge that resets the download state of attachment row id in MsgFile.
     */
    static void resetAttachmentState(ChatFragment fragment, long id) {
        MsgFile.resetDownloadState(fragment.context, id);
    }

    /**
     * Static bridge that gives access to the private resendMessage.
     */
    static void requestResend(ChatFragment fragment, long seq, String msgId) {
        fragment.resendMessage(seq, msgId);
    }

    // Keeps the previously visible message in place after older messages are loaded above it.
    static void restoreScrollPosition(ChatFragment fragment, Cursor cursor) {
        int headerViewsCount = fragment.listView.getHeaderViewsCount();
        int firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        int count = cursor.getCount();
        // When the list is scrolled to its top, position 0 is the header row, so the first message
        // row at position 1 becomes the anchor.
        int anchor = firstVisiblePosition == 0 ? firstVisiblePosition + 1 : firstVisiblePosition;
        int currentHeaderCount = fragment.listView.getHeaderViewsCount();
        // The anchor moves down by the number of rows just added. For example, with the anchor at
        // 1, 30 old rows, 45 new rows and 1 header, the position is 1 + 15 - 1 = 15, and the
        // selection is set at 15 + 1.
        int position = anchor + (count - fragment.adapter.getCount()) - currentHeaderCount;
        // The adapter count must be read before changeCursor, because after the swap it reflects
        // the new cursor.
        fragment.adapter.changeCursor(cursor);
        View childAt;
        if (firstVisiblePosition == 0) {
            childAt = fragment.listView.getChildAt(1);
        } else {
            childAt = fragment.listView.getChildAt(0);
        }
        // Pixel offset of the anchor row on screen, so the same message stays where the user saw
        // it.
        int top = childAt.getTop();
        View sendTimeView = childAt.findViewById(R.id.txt_sendtime);
        if (sendTimeView != null && sendTimeView.getVisibility() == View.VISIBLE) {
            Cursor item = (Cursor) fragment.adapter.getItem(position);
            if (item != null) {
                long time = MessageCursorHelper.getTimestamp(item);
                // If the anchor row and the row before it are at most two whole minutes apart, the
                // offset grows by the send-time view's height plus its top and bottom margins. For
                // example, a 150000 ms gap gives 2 and is adjusted; with no previous row the gap
                // is 0. moveToPrevious moves the adapter's own cursor.
                if ((time - (item.moveToPrevious() ? MessageCursorHelper.getTimestamp(item) : time)) / 60000L <= 2L) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendTimeView.getLayoutParams();
                    int heightWithMargin = sendTimeView.getHeight() + layoutParams.topMargin;
                    top = layoutParams.bottomMargin + heightWithMargin + top;
                }
            }
        }
        fragment.loadingHead.setVisibility(View.GONE);
        fragment.listView.setSelectionFromTop(position + headerViewsCount, top);
    }

    /**
     * Static bridge that gives access to the private sendMessage.
     */
    static void requestSend(ChatFragment fragment, TimedLabel timedLabel) {
        fragment.sendMessage(timedLabel);
    }

    /**
     * Starts an attachment download through the logic-layer MessageSender, using the application
     * context so the call does not hold on to the activity.
     */
    static void downloadAttachment(ChatFragment fragment, String msgId, long id, int type, String url) {
        cn.rallatra.mforce.logic.MessageSender.getInstance(fragment.context.getApplicationContext()).sendFile("515151", msgId, id, type, url);
    }

    /**
     * Static bridge to showPopupMenu, which plays the given path into the target view.
     */
    static void playVoice(ChatFragment fragment, String path, AnimationPlayable target) {
        fragment.showPopupMenu(path, target);
    }

    /**
     * Static bridge that reloads the cursor with the current page size.
     */
    static void reloadCursor(ChatFragment fragment, boolean isAlt) {
        fragment.loadCursor(isAlt);
    }

    /**
     * Returns the contact id (null for request 9) to the hosting screen under "contact_id" and
     * finishes through finishWithResult.
     */
    private void returnContact(String contactId) {
        Intent ret = new Intent();
        ret.putExtra("contact_id", contactId);
        this.finishWithResult(ret);
    }

    /**
     * Builds the ImageCache and AvatarLoader pair only once, on first use, with a
     * PlaybackCompletionListener; later calls reuse them. It then plays the path into the target
     * view.
     */
    private void showPopupMenu(String path, AnimationPlayable target) {
        if (this.popupHelper == null) {
            this.popupDelegate = new ImageCache(this.context);
            this.popupHelper = new AvatarLoader(this.context, this.popupDelegate, new PlaybackCompletionListener(this));
        }
        this.popupHelper.play(path, target);
    }

    private void confirmDelete(String contactId, String msgId, String childContactId) {
        // Deletes at once only when the user is not a company user and the message's child contact
        // is not the current user. Otherwise it remembers the id and asks first.
        if (!this.canSync && !StringUtil.equalsNonNull(childContactId, UserInfo.getInstance().getUserId())) {
            this.chatLogic.deleteMessage(contactId, msgId);
        } else {
            this.pendingDeleteId = msgId;
            // The dialog is built once and reused. Its confirm listener acts on pendingDeleteId,
            // which is why that field is set before the dialog is shown.
            if (this.syncDialog == null) {
                this.syncDialog = UiUtils.createDialog(this.getActivity());
                this.syncDialog.setMessage((CharSequence) this.getString(R.string.chat_delete_sync_msg));
                this.syncDialog.setButton(-1, (CharSequence) this.getString(R.string.ok), new SendMessageClickListener(this));
                this.syncDialog.setButton(-2, (CharSequence) this.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            if (!this.syncDialog.isShowing()) {
                this.syncDialog.show();
            }
        }
    }

    /**
     * Assigns a new cursor of at most pageSize rows to the field. The adapter only sees it once
     * someone passes it to changeCursor.
     */
    private void loadCursor(boolean isAlt) {
        if (isAlt) {
            this.cursor = this.chatLogic.loadSessionMessages(this.contactId, this.pageSize);
        } else {
            this.cursor = this.chatLogic.loadMessages(this.contactId, this.pageSize);
        }
    }

    /**
     * Returns an array of id, name, type and avatar for the sender of a row. In school mode the
     * values come from contactSession when state is 1 and from headerSession when state is 0; any
     * other state leaves all four null.
     */
    private String[] readMessageFields(Cursor cursor, int state, boolean schoolMode) {
        String[] fields = new String[4];
        if (schoolMode) {
            if (state == 1) {
                fields[0] = this.contactSession.getContactId();
                fields[1] = this.contactSession.getName();
                fields[2] = String.valueOf(this.contactSession.getType());
                fields[3] = this.contactSession.getAvatar();
            } else if (state == 0 && this.headerSession != null) {
                fields[0] = this.headerSession.getContactId();
                fields[1] = this.headerSession.getName();
                fields[2] = String.valueOf(this.headerSession.getType());
                fields[3] = this.headerSession.getAvatar();
            }
        } else {
            // Outside school mode the state argument is replaced with a value read from the row.
            // Name and state are tried from columns 22/24, then 21/20, then 25/27, taking the
            // first name that is not empty; the avatar is tried from columns 23, 19 and 26 in that
            // order.
            String msgartyCode = cursor.getString(2);
            state = cursor.getInt(24);
            String msgartyName = cursor.getString(22);
            String msgartyAvatar = cursor.getString(23);
            if (StringUtil.isEmpty(msgartyName)) {
                state = cursor.getInt(20);
                msgartyName = cursor.getString(21);
            }
            if (StringUtil.isEmpty(msgartyName)) {
                state = cursor.getInt(27);
                msgartyName = cursor.getString(25);
            }
            if (StringUtil.isEmpty(msgartyAvatar)) {
                msgartyAvatar = cursor.getString(19);
            }
            if (StringUtil.isEmpty(msgartyAvatar)) {
                msgartyAvatar = cursor.getString(26);
            }
            fields[0] = msgartyCode;
            fields[1] = msgartyName;
            fields[2] = String.valueOf(state);
            fields[3] = msgartyAvatar;
        }
        return fields;
    }

    static String[] readFields(ChatFragment fragment, Cursor cursor, int state, boolean schoolMode) {
        return fragment.readMessageFields(cursor, state, schoolMode);
    }

    /**
     * Acts only when the state actually changes. Turning playback on plays draftKey into
     * voiceIcon; turning it off clears pendingText and stops the player.
     */
    private void setPlaying(boolean playing2) {
        if (this.playing != playing2) {
            this.playing = playing2;
            if (playing2) {
                this.showPopupMenu(this.draftKey, this.voiceIcon);
                return;
            }
            this.pendingText = null;
            this.hidePopup();
        }
    }

    static String currentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    private void hidePopup() {
        if (this.popupHelper != null) {
            this.popupHelper.stop();
        }
    }

    /**
     * Resets only the flags. Callers pair it with hidePopup to actually stop the player.
     */
    final void clearPlayState() {
        this.playing = false;
        this.pendingText = null;
    }

    /**
     * Clears this contact's unread count and returns how many were cleared. Message 3 is re-posted
     * 1000 ms later, so repeated calls leave only one pending.
     */
    final int loadUnreadCount() {
        int loadChatCount = this.chatLogic.clearUnread(this.contactId);
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessageDelayed(3, 1000);
        return loadChatCount;
    }

    /**
     * Only chat type 7 is affected. Without a ContactRelation between the user and this contact,
     * both the title button and the footer are hidden; otherwise both are shown.
     */
    final void updateFooterVisibility() {
        if (this.chatType == 7) {
            String userId = UserInfo.getInstance().getUserId();
            if (!ContactRelation.hasContactRelation(this.context, userId, this.contactId, userId)) {
                this.titleRightButton.setVisibility(View.GONE);
                this.footer.setVisibility(View.GONE);
                return;
            }
            this.titleRightButton.setVisibility(View.VISIBLE);
            this.footer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the playing flag and always returns false.
     */
    static boolean resetPlaying(ChatFragment fragment) {
        fragment.playing = false;
        return false;
    }

    // Reloads at most once per 200 ms; a newer request is re-posted to the handler.
    static void reloadMessages(ChatFragment fragment) {
        long uptimeMillis = SystemClock.uptimeMillis();
        // For example, with the last refresh at 1000 ms and now at 1150 ms, the gap is 150, so any
        // pending code 6 is replaced by one delayed 200 - 150 + 1 = 51 ms.
        if (uptimeMillis - fragment.lastRefreshTime < 200L) {
            fragment.handler.removeMessages(6);
            fragment.handler.sendEmptyMessageDelayed(6, 200L - (uptimeMillis - fragment.lastRefreshTime) + 1L);
        } else if (!fragment.cursor.isClosed()) {
            if (fragment.resumed) {
                fragment.loadUnreadCount();
            }
            if (fragment.useAltQuery) {
                fragment.cursor = fragment.chatLogic.loadSessionMessagesSince(fragment.contactId, fragment.lastMessageTime);
            } else {
                fragment.cursor = fragment.chatLogic.loadMessagesSince(fragment.contactId, fragment.lastMessageTime);
            }
            fragment.adapter.changeCursor(fragment.cursor);
            // If the second-to-last position was visible, the user was reading the end, so the
            // list jumps to the newest row.
            if (fragment.listView.getLastVisiblePosition() == fragment.listView.getCount() - 2) {
                fragment.listView.setSelection(fragment.adapter.getCount());
            }
            fragment.lastRefreshTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Marks the draft for saving in onPause and always returns true.
     */
    static boolean markDraftDirty(ChatFragment fragment) {
        fragment.draftDirty = true;
        return true;
    }

    @Override
    public final void onFooterAction(View view) {
        switch (view.getId()) {
            case R.id.im_pic_btn:
                if (NetworkUtils2.isStorageReady(this.context)) {
                    this.pendingIntent = ImageUtils.createImagePickerIntent();
                    this.startActivityForResult(pendingIntent, 1);
                    return;
                }
                return;
            case R.id.im_camera_btn:
                if (NetworkUtils2.isStorageReady(this.context)) {
                    this.pendingIntent = ImageUtils.createCameraIntent(null);
                    this.startActivityForResult(pendingIntent, 2);
                    return;
                }
                return;
            case R.id.im_file_btn:
                this.startActivityForResult(FileChooser.createIntent(this.getActivity()), 10);
                return;
            case R.id.im_location_btn:
                this.startActivityForResult(Location.createPickLocationIntent(this.getActivity()), 3);
                return;
            case R.id.im_meeting_call_btn:
                // Builds a message of type "3011" with app id "515151". When there is an
                // unread-session record for this contact, it carries that record's remote session
                // id. Its JSON goes to ServiceCalls.deleteData, and a failure only shows a toast.
                MqttMessage messageObj = new MqttMessage();
                messageObj.setAppId("515151");
                messageObj.setType("3011");
                NetworkUtils2.prepareMessage(messageObj);
                UnreadSession findByContact = UnreadSession.findByContact(this.context, this.contactId, UserInfo.getInstance().getUserId());
                if (findByContact != null) {
                    messageObj.setId(findByContact.getRemoteSessionId());
                }
                try {
                    ServiceCalls.deleteData(messageObj.toJson());
                    return;
                } catch (Exception e) {
                    this.showShortToast(R.string.action_failed);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onPullStateChanged(PullView.State state, PullView.Mode mode) {
        if (this.isAdded()) {
            if (this.cursor != null && !this.cursor.isClosed()) {
                int count = this.cursor.getCount();
                // The loading header appears only when at least 30 rows are loaded and the last
                // load filled the page, that is when more history may exist.
                if (state == PullView.State.PULL && count >= 30 && this.pageSize <= count) {
                    this.loadingHead.setVisibility(View.VISIBLE);
                }
                if (state != PullView.State.RESET) {
                    return;
                }
                // When the pull resets on a full page, the page grows to count plus 15 (for
                // example 30 rows gives 45) and message 1 is posted after 500 ms. A short page
                // means nothing more is requested.
                if (this.pageSize <= count) {
                    this.pageSize = count + 15;
                    Message msg = new Message();
                    msg.what = 1;
                    this.handler.sendMessageDelayed(msg, 500);
                    return;
                }
                return;
            }
            return;
        }
    }

    @Override
    public final void onFooterHidden() {
        this.clearPlayState();
        this.hidePopup();
    }

    @Override
    public final void onFooterSendMessage(String text, int type) {
        if (this.isAdded()) {
            this.sendMessage(this.createMessage(this.contactId, text, 1, type, false));
        }
    }

    @Override
    public final boolean isSelectable() {
        if (!this.isInDualPanel()) {
            return this.footer.isPanelShown();
        }
        return false;
    }

    @Override
    public final void onSendImageFromText() {
        EditText textEdit = this.footer.getInputEdit();
        String text = textEdit.getText().toString();
        Matcher matcher = imageTagPattern.matcher(text);
        String imagePath = null;
        // The loop keeps the last match, so when the input holds several tags only the final one
        // is offered.
        while (matcher.find()) {
            imagePath = matcher.group();
        }
        if (FileUtil.fileExists(imagePath)) {
            AlertDialog dialog = UiUtils.createDialog(this.getActivity());
            View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.chat_send_pic, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_send_pic);
            Bitmap bitmap = BitmapUtils.loadSampledBitmap(imagePath);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            dialog.setView(view);
            dialog.setButton(-1, (CharSequence) this.getString(R.string.confirm), new ResendDialogListener(this, imagePath));
            dialog.setButton(-2, (CharSequence) this.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dialog.setOnDismissListener(new BitmapRecycleListener(this, bitmap));
            dialog.show();
            // Removes the marker-wrapped tag from the input whether or not the user confirms.
            textEdit.setText(text.replace("fileHeader:" + imagePath + ":fileLast", ""));
        }
    }

    @Override
    public final void onSendText(View v) {
        String text = this.inputEdit.getText().toString();
        if (!StringUtil.isEmpty(text)) {
            String targetId = this.contactId;
            AppPreferences.resetIllegalStatusI(getActivity());
            this.sendMessage(this.chatLogic.saveLocalMsgWithMedia(text, targetId, null, 0));
            this.inputEdit.setText("");
        }
    }

    public final boolean isFooterShown() {
        return this.footer.isPanelShown();
    }

    public final void refreshAdapter() {
        this.adapter.notifyDataSetInvalidated();
    }

    /**
     * Turns playback on when it is off and off when it is on, using setPlaying.
     */
    public final void togglePlaying() {
        if (!this.playing) {
            this.setPlaying(true);
        } else {
            this.setPlaying(false);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        int pendingSessions;
        super.onActivityCreated(savedInstanceState);
        this.canSync = UserManager.isCompanyUser(this.getActivity(), UserInfo.getInstance().getUserId());
        this.chatLogic = IMManager.getInstance(this.getActivity().getApplicationContext());
        pendingSessions = this.loadUnreadCount();
        this.loadCursor(this.useAltQuery);
        // Only the first row's timestamp is kept. Later reloads query from this point on.
        if (this.cursor != null && this.cursor.moveToFirst()) {
            this.lastMessageTime = MessageCursorHelper.getTimestamp(this.cursor);
        }
        // Message and attachment changes post code 6 (the throttled reload); contact and
        // contact-relation changes post codes 4 and 5. Each observer is registered for descendant
        // URIs too.
        this.messageObserver = new MessageObserver(this.handler, 6);
        this.sessionObserver = new MessageObserver(this.handler, 6);
        this.groupObserver = new MessageObserver(this.handler, 4);
        this.contactObserver = new MessageObserver(this.handler, 5);
        ContentResolver resolver = this.context.getContentResolver();
        resolver.registerContentObserver(ImUris.imUri, true, this.messageObserver);
        resolver.registerContentObserver(AttaUri.uri, true, this.sessionObserver);
        resolver.registerContentObserver(ContactUris.contactUri, true, this.groupObserver);
        resolver.registerContentObserver(CrUris.crUri, true, this.contactObserver);
        this.adapter = new ChatListAdapter(this, this.context, this.cursor, this, new NoopLongClickListener(), UserInfo.getInstance().getUserId());
        this.listView.setAdapter(this.adapter);
        this.draftStore = new ConversationStore(this.context);
        // Restores a saved draft for this contact and user. The text goes through FooterSpanner,
        // so stored markup becomes spans again.
        BusinessText loadRecord = this.draftStore.findByRef(this.contactId, UserInfo.getInstance().getUserId());
        if (loadRecord != null) {
            this.draftId = loadRecord.getId();
            String textContent = loadRecord.getTextContent();
            if (textContent != null) {
                this.inputEdit.setText(FooterSpanner.getInstance(this.context).toSpannable(textContent));
            }
        }
        this.listView.setOnTouchListener(new HideKeyboardTouchListener(this, this.inputEdit));
        UiUtils.hideKeyboardOnScroll(this.listView, this.inputEdit);
        // Scrolls to the newest message when the screen opens.
        this.listView.setSelection(this.adapter.getCount());
        // Records this conversation as the current one. onDestroyView clears it with
        // clearCurrentIds.
        new AppPreferences(this.context).setCurrentAppAndContact(this.contactId, "515151");
        // Notifications are cancelled only when opening the screen actually cleared unread
        // messages.
        if (pendingSessions > 0) {
            StatusNotifier.cancelNotifications(this.getActivity());
        }
        this.attachmentCleaner = new BitmapCache(this.getActivity().getApplicationContext());
        if (this.footerVisible) {
            this.footer.setVisibility(View.VISIBLE);
        } else {
            this.footer.setVisibility(View.GONE);
        }
        this.updateFooterVisibility();
        this.isSchoolChat = AppConfig.edition == Versions.SCHOOL && UserManager.getUserRole() == 13;
        this.textWatcher = new InputTextWatcher(this);
        this.inputEdit.addTextChangedListener(this.textWatcher);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        TimedLabel sent = null;
        this.listView.setSelection(this.adapter.getCount());
        switch (requestCode) {
            case 6:
                // The image viewer for a forward returned OK, so the contact picker opens next as
                // request 5.
                this.startActivityForResult(SelectContactList.buildContactSearchIntent(this.context), 5);
                return;
            case 7:
                // After the viewer downloads the image for a copy, the clipboard gets the
                // marker-wrapped local path of attachment pendingImageId.
                if (this.pendingImageId != -4) {
                    MsgFile msgFile = MsgFile.findById(this.context, this.pendingImageId);
                    if (msgFile != null) {
                        String imagePath = msgFile.getLocalUri();
                        if (!StringUtil.isEmpty(imagePath) && FileUtil.fileExists(imagePath)) {
                            NetworkUtils2.copyText(this.context, (CharSequence) ("fileHeader:" + imagePath + ":fileLast"));
                        }
                    }
                    break;
                }
                break;
            case 10:
                if (intent != null) {
                    String commpath = intent.getStringExtra("file_path");
                    if (!StringUtil.isEmpty(commpath)) {
                        String newPath;
                        // Image files are imported through ImageUtils first and sent as type 0
                        // from the imported path; other files are sent as type 3 from their chosen
                        // path.
                        if (NetworkUtils2.isImageFile(commpath)) {
                            newPath = ImageUtils.importImage(this.getActivity(), commpath);
                            sent = this.createSimpleMessage(this.contactId, newPath, 0, false);
                        } else {
                            sent = this.createSimpleMessage(this.contactId, commpath, 3, false);
                        }
                    }
                }
                break;
            case 11:
                if (intent != null) {
                    String imagePath = intent.getStringExtra("imagePath");
                    boolean isOriginal = intent.getBooleanExtra("hasOriginal", false);
                    if (!StringUtil.isEmpty(imagePath)) {
                        sent = this.createSimpleMessage(this.contactId, imagePath, 0, isOriginal);
                    }
                    // The camera file is a temporary copy, so it is deleted unless the original
                    // was kept.
                    if (!isOriginal && !StringUtil.isEmpty(this.cameraPath)) {
                        FileUtil.deleteFile(this.cameraPath);
                        break;
                    }
                }
                break;
            case 1:
                // A picked image is confirmed through SelectOriginalImage (request 11) before
                // sending. A path that cannot be resolved or does not exist only shows a toast.
                String path = FilePathUtil.getFilePath(this.getActivity(), this.pendingIntent, intent);
                if (!StringUtil.isEmpty(path) && new File(path).exists()) {
                    this.startActivityForResult(SelectOriginalImage.createIntent(this.getActivity(), path), 11);
                    break;
                } else {
                    this.showShortToast(R.string.action_failed);
                    return;
                }
            case 2:
                this.cameraPath = FilePathUtil.getFilePath(this.getActivity(), this.pendingIntent, intent);
                if (!StringUtil.isEmpty(this.cameraPath) && new File(this.cameraPath).exists()) {
                    this.startActivityForResult(SelectOriginalImage.createIntent(this.getActivity(), this.cameraPath), 11);
                    break;
                } else {
                    this.showShortToast(R.string.action_failed);
                    return;
                }
            case 3:
                // Longitude, latitude and address are formatted into one text and saved as message
                // kind 2, which onClick later opens in BaseLocation.
                String location = IMManager.formatTemplate(String.valueOf(intent.getDoubleExtra("longitude", 0.0)), String.valueOf(intent.getDoubleExtra("latitude", 0.0)), intent.getStringExtra("address"));
                AppPreferences.resetIllegalStatusI(getActivity());
                sent = this.chatLogic.saveLocalMsgWithMedia(location, this.contactId, null, 2);
                break;
            case 5:
                // Forwards forwardSessionId to the selected contacts and sends the result. In
                // single-panel layout this activity finishes; in dual-panel layout the back stack
                // is popped. Either way a chat with the selected ids is opened.
                String selectedIds = intent.getStringExtra("selected_ids_out");
                if (!StringUtil.isEmpty(selectedIds)) {
                    TimedLabel messageInfo = this.chatLogic.forwardMessage(selectedIds, this.forwardSessionId);
                    if (messageInfo != null) {
                        this.sendMessage(messageInfo);
                        if (!this.isInDualPanel()) {
                            this.startActivity(Chat.createIntent(this.context, selectedIds));
                            this.getActivity().finish();
                        } else {
                            this.getFragmentManager().popBackStack();
                            this.startActivity(Chat.createIntent(this.context, selectedIds));
                        }
                    }
                    return;
                }
                break;
            case 8:
                this.returnContact(intent.getStringExtra("contact_id"));
                return;
            case 9:
                this.returnContact(null);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
        this.sendMessage(sent);
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_btn:
                UiUtil.hideSoftInput(this.getActivity(), getView());
                onSwipeBack();
                return;
            case R.id.title_right_img_btn:
                String peerId = this.contactId;
                String cid = UserInfo.getInstance().getUserId();
                // -1 means the screen is started without expecting a result; 8 and 9 come back
                // through onActivityResult to returnContact.
                int resultReqCode = -1;
                // Before opening details, both the peer and the current user must be found in the
                // contacts. An empty result, or a single id, shows a toast that depends on which
                // id came back. The finally block clears the list on every path.
                ArrayList<String> matched = Contact.listIdsByIds(this.context, new String[]{peerId, cid}, cid);
                try {
                    if (matched == null || matched.isEmpty()) {
                        this.showLongToast(R.string.chat_err_imperfect_contacts);
                        return;
                    }
                    if (matched.size() == 1) {
                        String unmatchedId = matched.get(0);
                        if (peerId.equals(unmatchedId)) {
                            this.showLongToast(R.string.chat_err_imperfect_contacts);
                            return;
                        }
                        if (cid.equals(unmatchedId)) {
                            this.showLongToast(R.string.person_info_not_found);
                            return;
                        }
                    }
                } finally {
                    if (matched != null) {
                        matched.clear();
                    }
                }
                int scholId = this.chatType;
                String scholName = this.chatName;
                // Types 0, 1 and 13, and type 12 for a university company, use the same set as
                // useAltQuery. They open SessionInfo, or ContactInfo in a school chat. The other
                // types map to SessionInfo, contact info, class info or parent info; unknown types
                // open nothing.
                if (this.chatType == 1 || this.chatType == 0 || this.chatType == 13 || (this.chatType == 12 && ContactManager.isUniversityCompany(this.getActivity()))) {
                    if (!this.isSchoolChat) {
                        resultReqCode = 8;
                        intent = SessionInfo.createIntent(this.getActivity(), scholId, peerId, scholName);
                    } else if (this.loadPersonResult(peerId, scholId).isResolved()) {
                        intent = ContactInfo.createIntentWithAvatar(this.context, scholId, peerId, scholName, this.avatarUrl, true);
                    } else {
                        return;
                    }
                } else if (this.chatType == 7) {
                    resultReqCode = 9;
                    intent = SessionInfo.buildIntent(this.getActivity(), scholId, peerId, scholName);
                } else if (this.chatType == 2) {
                    intent = ContactInfo.createIntentWithAvatar(this.getActivity(), scholId, peerId, scholName, null, true);
                } else if (this.chatType == 11) {
                    if (ContactManager.isUniversityCompany(this.getActivity())) {
                        intent = ClassInfoManage.classInfoIntent(this.getActivity(), scholId, peerId, scholName);
                    } else {
                        intent = ClassInfoManage.classDetailIntent(this.getActivity(), scholId, peerId, scholName);
                    }
                } else if (this.chatType == 12) {
                    resultReqCode = 8;
                    intent = ClassInfoManage.parentInfoIntent(this.getActivity(), scholId, peerId, scholName);
                } else {
                    intent = null;
                }
                if (intent != null) {
                    intent.putExtra("from_chatting_contact_id", this.contactId);
                    if (resultReqCode < 0) {
                        this.startActivity(intent);
                        return;
                    } else {
                        this.startActivityForResult(intent, resultReqCode);
                        return;
                    }
                }
                return;
            case R.id.image_userhead:
                // Opens contact info for the row's sender. readMessageFields receives column 3 as
                // the state, and the type is parsed with ContactManager.parseIntOrOne.
                Cursor cursor = (Cursor) this.listView.getItemAtPosition(this.listView.getPositionForView(v));
                if (cursor != null && !cursor.isClosed()) {
                    String[] splitValues = this.readMessageFields(cursor, cursor.getInt(3), this.useAltQuery);
                    String itemId = splitValues[0];
                    String itemName = splitValues[1];
                    int contactType = ContactManager.parseIntOrOne(splitValues[2]);
                    String contactAvatar = splitValues[3];
                    if (itemId != null) {
                        ActionResult actionResult = this.loadPersonResult(itemId, contactType);
                        if (actionResult.isResolved()) {
                            this.startActivityForResult(ContactInfo.createIntentWithAvatar(this.getActivity(), actionResult.getValue(), itemId, itemName, contactAvatar, true), 8);
                        }
                    }
                    return;
                }
                return;
            case R.id.linear_chatcontent:
                selectedPosition = this.listView.getPositionForView(v) - 1;
                Cursor cursor2 = (Cursor) this.listView.getItemAtPosition(this.listView.getPositionForView(v));
                // Rows whose sender name is "3017" and whose content passes isCiJson open a
                // widget. The app record for "1131" supplies the ids, with "1131" and "11311" as
                // defaults. If the behavior record is missing, only a warning is logged.
                if ("3017".equals(MessageCursorHelper.getSenderName(cursor2))) {
                    String childContent = cursor2.getString(5);
                    if (childContent != null && IMManager.isCiJson(childContent)) {
                        FragmentActivity activity = this.getActivity();
                        String selfId = UserInfo.getInstance().getUserId();
                        AppRecord appRecord = AppRecord.load(activity, "1131", selfId);
                        String appId = appRecord != null ? appRecord.getBehaviorId() : "11311";
                        if (!StringUtil.isEmpty(appId) && BehaviorRecord.exists(activity, appId, UserInfo.getInstance().getUserId())) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("bt_is_company_id", true);
                            bundle.putString("bt_client_id", UserManager.getUserAccount(activity, selfId));
                            this.startActivity(WidgetActivity.createIntent(activity, appRecord != null ? appRecord.getAppId() : "1131", null, appId, bundle));
                            return;
                        }
                        AppLogger.logWarning("ChatFragment", "app[OPERATION_VIEW] behavior not found");
                        return;
                    }
                    return;
                }
                // Column 4 is the message kind. Kind 0 opens a web URL, kind 1 opens an attachment
                // and kind 2 shows a location.
                switch (cursor2.getInt(4)) {
                    case 0:
                        String url = cursor2.getString(5);
                        if (url != null && url.length() > 0 && NetworkUtils2.isWebUrl(url)) {
                            Intent intent2 = new Intent("android.intent.action.VIEW");
                            intent2.setData(Uri.parse(URLInfoManager.normalizeUrl(url.trim())));
                            try {
                                this.context.startActivity(intent2);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    case 1:
                        if (NetworkUtils2.isStorageReady(this.context)) {
                            // Flag 0 opens the contact's image gallery at this attachment; flag 3
                            // hands the file to FileOpener with its download state. The adapter is
                            // refreshed afterwards either way.
                            int flag = MessageCursorHelper.getVoiceFlag(cursor2);
                            long msgId = MessageCursorHelper.getFileSize(cursor2);
                            String mediaUrl = MessageCursorHelper.getMediaPath(cursor2);
                            String mime = MessageCursorHelper.getExtra(cursor2);
                            if (flag == 0) {
                                this.startActivity(ViewImages.setTitleBarStrategy(ViewImages.enableSave(ViewImages.createContactImagesIntent(this.getActivity(), this.contactId, msgId)), 9));
                            } else if (flag == 3) {
                                FileOpener.openFile(this, mediaUrl, MessageCursorHelper.getThumbUrl(cursor2), mime, MessageCursorHelper.getDownloadState(cursor2), msgId, 0);
                            }
                        }
                        this.adapter.notifyDataSetChanged();
                        return;
                    case 2:
                        String[] parts = IMManager.splitChars(cursor2.getString(5));
                        // The stored content is split into three parts. The first two are parsed
                        // as doubles and the third is passed as text.
                        this.startActivity(BaseLocation.createIntentWithLocation(this.context, Double.valueOf(parts[0]).doubleValue(), Double.valueOf(parts[1]).doubleValue(), parts[2]));
                        return;
                    default:
                        return;
                }
            case R.id.image_chatsend_fail:
                // The failure icon offers one of two actions. When column 3 is 1, it re-downloads
                // the attachment; otherwise it resends, with column 0 as the sequence and column 1
                // as the message id passed to the confirm listener.
                Cursor cursor3 = (Cursor) this.listView.getItemAtPosition(this.listView.getPositionForView(v));
                if (cursor3 != null && !cursor3.isClosed()) {
                    String title;
                    int mediaType = cursor3.getInt(3);
                    AlertDialog dialog = UiUtils.createDialog(this.getActivity());
                    String msgBody = cursor3.getString(1);
                    switch (mediaType) {
                        case 1:
                            int fileType = MessageCursorHelper.getVoiceFlag(cursor3);
                            long size = MessageCursorHelper.getFileSize(cursor3);
                            String remoteUrl = MessageCursorHelper.getThumbUrl(cursor3);
                            dialog.setMessage((CharSequence) this.getString(R.string.chat_action_re_download_attachment));
                            dialog.setButton(-1, (CharSequence) this.getString(R.string.confirm), new MuteToggleListener(this, fileType, size, msgBody, remoteUrl));
                            break;
                        default:
                            long seq = (long) cursor3.getInt(0);
                            title = this.getString(R.string.chat_action_re_send_msg);
                            dialog.setMessage((CharSequence) title);
                            dialog.setButton(-1, (CharSequence) this.getString(R.string.confirm), new DeleteMessageListener(this, seq, msgBody));
                            break;
                    }
                    dialog.setButton(-2, (CharSequence) this.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                    dialog.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void scheduleReload() {
        this.handler.sendEmptyMessageDelayed(2, 10);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (this.selectedMsgId < 1) {
            return true;
        }
        ImMessage message;
        if (item.getItemId() == 1) {
            message = ImMessage.findFullById(this.getActivity(), this.selectedMsgId);
        } else {
            message = ImMessage.findById(this.getActivity(), this.selectedMsgId);
        }
        if (message == null) {
            return true;
        }
        int msgType;
        FragmentActivity activity;
        // Despite their names, msgId holds this conversation's contact id and seqStr holds the
        // message's id. confirmDelete takes them in that order.
        String msgId = this.contactId;
        String seqStr = message.getMsgId();
        msgType = message.getType();
        switch (item.getItemId()) {
            // Items 0, 3 and 8 are the delete entries added for different message kinds; they all
            // go through confirmDelete.
            case 0:
            case 3:
            case 8:
                this.confirmDelete(msgId, seqStr, message.getChildContactId());
                return true;
            case 2:
                // For an attachment with a local file, the contact picker opens at once. Otherwise
                // the image viewer downloads it first as request 6, which leads on to the picker.
                this.forwardSessionId = seqStr;
                if (msgType == 1) {
                    ArrayList<MsgFile> attaList = MsgFile.findByMsg(this.getActivity(), "515151", seqStr, UserInfo.getInstance().getUserId());
                    if (attaList == null || attaList.isEmpty()) {
                        return true;
                    }
                    MsgFile info = attaList.get(0);
                    this.pendingImageId = info.getId();
                    String imagePath = info.getLocalUri();
                    if (!StringUtil.isEmpty(imagePath) && FileUtil.fileExists(imagePath)) {
                        this.startActivityForResult(SelectContactList.buildContactSearchIntent(this.context), 5);
                        return true;
                    }
                    ArrayList<ViewImagesFragment.Image> images = new ArrayList<>();
                    ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                    image.setRemoteUri(info.getRemoteUri());
                    image.setId(info.getId());
                    images.add(image);
                    this.startActivityForResult(ViewImages.finishOnDownloadOk(ViewImages.setTitleBarStrategy(ViewImages.createImagesIntent(this.getActivity(), images, 0), 1)), 6);
                    return true;
                }
                this.startActivityForResult(SelectContactList.buildContactSearchIntent(this.context), 5);
                return true;
            // Item 5 is the delete entry for flag-1 attachments, so playback is stopped before
            // deleting.
            case 5:
                this.clearPlayState();
                this.hidePopup();
                this.confirmDelete(msgId, seqStr, message.getChildContactId());
                return true;
            case 1:
                // Text is copied as is. An attachment of type 0 is copied as a marker-wrapped
                // local path; if it is not on disk yet, it is downloaded through request 7 and
                // copied when that returns.
                if (msgType == 0) {
                    NetworkUtils2.copyText(this.context, (CharSequence) message.getTextContent());
                    return true;
                } else if (msgType != 1) {
                    return true;
                } else {
                    activity = this.getActivity();
                    String userId = UserInfo.getInstance().getUserId();
                    ArrayList<MsgFile> attaList = MsgFile.findByMsg(activity, "515151", seqStr, userId);
                    if (attaList == null || attaList.isEmpty()) {
                        return true;
                    }
                    MsgFile msgFile = attaList.get(0);
                    if (msgFile.getType() != 0) {
                        return true;
                    }
                    String fileName = msgFile.getLocalUri();
                    if (!StringUtil.isEmpty(fileName) && FileUtil.fileExists(fileName)) {
                        NetworkUtils2.copyText(this.context, (CharSequence) ("fileHeader:" + fileName + ":fileLast"));
                        return true;
                    }
                    this.pendingImageId = msgFile.getId();
                    ArrayList<ViewImagesFragment.Image> images = new ArrayList<>();
                    ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                    image.setRemoteUri(msgFile.getRemoteUri());
                    image.setId(msgFile.getId());
                    images.add(image);
                    this.startActivityForResult(ViewImages.finishOnDownloadOk(ViewImages.setTitleBarStrategy(ViewImages.createImagesIntent(this.getActivity(), images, 0), 1)), 7);
                    return true;
                }
            case 7:
                // Resends using the selected row id as the sequence.
                this.resendMessage(this.selectedMsgId, seqStr);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("title")) {
                this.title = args.getString("title");
            }
            if (args.containsKey("contact_id")) {
                this.contactId = args.getString("contact_id");
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor cursor = (Cursor) this.listView.getItemAtPosition(itemInfo.position);
        if (cursor != null && !cursor.isClosed()) {
            int messageType = cursor.getInt(4);
            if (messageType == 0 || messageType == 1 || messageType == 2) {
                boolean isPut;
                int messageExtra = MessageCursorHelper.getMessageState(cursor);
                if (messageExtra != 3 && messageExtra != 2) {
                    // "3017" rows get delete and forward only when their content passes isCiJson;
                    // otherwise no menu is built.
                    if ("3017".equals(MessageCursorHelper.getSenderName(cursor))) {
                        String messageJson = cursor.getString(5);
                        if (messageJson == null || !IMManager.isCiJson(messageJson)) {
                            isPut = false;
                        } else {
                            isPut = true;
                        }
                        if (isPut) {
                            this.selectedMsgId = (long) cursor.getInt(0);
                            menu.setHeaderTitle(this.chatName != null ? this.chatName : "");
                            menu.add(0, 0, 0, R.string.chat_action_delete_msg);
                            menu.add(0, 2, 0, R.string.chat_action_forward_msg);
                        } else {
                            return;
                        }
                    } else {
                        this.selectedMsgId = (long) cursor.getInt(0);
                        menu.setHeaderTitle(this.chatName != null ? this.chatName : "");
                        switch (messageType) {
                            case 0:
                                menu.add(0, 0, 0, R.string.chat_action_delete_msg);
                                menu.add(0, 1, 0, R.string.chat_action_copy_msg);
                                menu.add(0, 2, 0, R.string.chat_action_forward_msg);
                                break;
                            case 1:
                                // Attachment items depend on the flag: flag 0 gets delete (3),
                                // copy and forward; flag 1 gets delete (5); flag 3 gets delete
                                // (8). Any other flag gets no item here.
                                messageType = MessageCursorHelper.getVoiceFlag(cursor);
                                if (messageType != 0) {
                                    if (messageType != 1) {
                                        if (messageType != 3) {
                                            break;
                                        } else {
                                            menu.add(0, 8, 0, R.string.chat_action_delete_msg);
                                            break;
                                        }
                                    }
                                    menu.add(0, 5, 0, R.string.chat_action_delete_msg);
                                    break;
                                }
                                menu.add(0, 3, 0, R.string.chat_action_delete_msg);
                                menu.add(0, 1, 0, R.string.chat_action_copy_msg);
                                menu.add(0, 2, 0, R.string.chat_action_forward_msg);
                                break;
                            case 2:
                                menu.add(0, 0, 0, R.string.chat_action_delete_msg);
                                break;
                        }
                    }
                    // Rows in state 5 also get a resend entry (item 7).
                    if (messageExtra == 5) {
                        menu.add(0, 7, 0, R.string.chat_action_re_send_msg);
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.resourceHolder != null) {
            this.resourceHolder.destroy();
            this.resourceHolder = null;
        }
        if (this.syncDialog != null && this.syncDialog.isShowing()) {
            this.syncDialog.dismiss();
        }
        if (this.textWatcher != null && this.inputEdit != null) {
            this.inputEdit.removeTextChangedListener(this.textWatcher);
        }
        if (this.handler != null) {
            this.handler.removeMessages(4);
            this.handler.removeMessages(5);
            this.handler.removeMessages(6);
            this.handler.removeMessages(1);
        }
        if (this.cursor != null && this.cursor.moveToFirst()) {
            do {
                String mediaUri = MessageCursorHelper.getMediaPath(this.cursor);
                if (mediaUri != null) {
                    BitmapCache bitmapCache = this.attachmentCleaner;
                    BitmapCache.removeBitmap(mediaUri);
                }
            } while (this.cursor.moveToNext());
        }
        ContentResolver resolver = this.context.getContentResolver();
        if (this.messageObserver != null) {
            resolver.unregisterContentObserver(this.messageObserver);
        }
        if (this.sessionObserver != null) {
            resolver.unregisterContentObserver(this.sessionObserver);
        }
        if (this.groupObserver != null) {
            resolver.unregisterContentObserver(this.groupObserver);
        }
        if (this.contactObserver != null) {
            resolver.unregisterContentObserver(this.contactObserver);
        }
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.clearPlayState();
        this.hidePopup();
        if (this.textProgressRefs != null) {
            for (WeakReference<ProgressTextView> reference : this.textProgressRefs) {
                ProgressTextView progressView = reference.get();
                if (progressView != null) {
                    MForceApp.removeProgressListener(progressView);
                }
            }
            this.textProgressRefs.clear();
        }
        if (this.barProgressRefs != null) {
            for (WeakReference<ProgressBarView> reference : this.barProgressRefs) {
                ProgressBarView progressView = reference.get();
                if (progressView != null) {
                    MForceApp.removeProgressListener(progressView);
                }
            }
            this.barProgressRefs.clear();
        }
        // Undoes setCurrentAppAndContact from onActivityCreated.
        new AppPreferences(this.context).clearCurrentIds();
        if (this.adapter != null) {
            this.adapter.clearCache();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        this.clearPlayState();
        this.hidePopup();
        if (this.draftDirty) {
            this.draftDirty = false;
            String draftText = this.inputEdit.getText().toString();
            // With no saved draft, empty text is not stored. With an existing draft, empty text is
            // saved so the old text does not come back.
            if (this.draftId >= 1 || !StringUtil.isEmpty(draftText)) {
                this.draftId = this.draftStore.saveOrUpdate(this.contactId, UserInfo.getInstance().getUserId(), draftText, this.draftId);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        this.loadUnreadCount();
        UiUtils.clearEditFocus((EditText) this.inputEdit, (View) this.footer);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!StringUtil.isEmpty(this.contactId)) {
            StatusNotifier.cancelNotifications(this.getActivity());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        this.titleRightButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        this.titleRightButton.setVisibility(View.VISIBLE);
        this.titleRightButton.setOnClickListener(this);
        this.pullView = (PullListView) view.findViewById(R.id.chat_pullview);
        this.listView = (ListView) view.findViewById(R.id.listview_immsg);
        this.registerForContextMenu(this.listView);
        this.footer = (Footer) view.findViewById(R.id.im_footer);
        this.pullView.setListView(this.listView);
        this.pullView.setOnPullListener(this);
        this.footer.setStateListener(this);
        this.footer.setSendListener(this);
        this.footer.setEmojiListener(this);
        this.footer.setVisibilityListener(this);
        this.footer.setActionListener(this);
        this.footer.setVoiceListener(this);
        this.inputEdit = this.footer.getInputEdit();
        this.context = this.getActivity();
        String selfId = UserInfo.getInstance().getUserId();
        this.contactSession = Contact.getContactDetail(this.context, this.contactId, selfId);
        if (this.contactSession != null) {
            this.chatType = this.contactSession.getType();
            if (13 == this.chatType) {
                this.chatName = this.contactSession.getPosition();
            } else {
                this.chatName = this.contactSession.getName();
            }
            this.avatarUrl = this.contactSession.getAvatar();
        } else {
            MsgMember2 member = MsgMember2.findUserName(this.context, "515151", this.contactId, selfId);
            if (member != null) {
                this.chatName = member.getUserName();
                this.chatType = member.getUserType();
                this.avatarUrl = member.getUserAvatar();
            }
        }
        // An explicit title from the arguments wins; otherwise the resolved chat name is used.
        if (StringUtil.isEmpty(this.title)) {
            this.title = this.chatName;
        }
        UiUtils.setTitleTextOf(view, this.title != null ? this.title : "");
        if (this.chatType == 2 || this.chatType == 7 || this.chatType == 11) {
            this.titleRightButton.setImageResource(R.drawable.ic_contacts);
        } else {
            this.titleRightButton.setImageResource(R.drawable.ic_contact);
        }
        if (this.chatType == 2 || this.chatType == 7) {
            this.titleRightButton.setImageResource(R.drawable.ic_contacts);
        }
        // The header is added here, before onActivityCreated sets the adapter. This is why list
        // positions are shifted by one elsewhere.
        View headView = LayoutInflater.from(this.context).inflate(R.layout.chat_head, this.listView, false);
        this.loadingHead = headView.findViewById(R.id.chat_head);
        this.loadingHead.setVisibility(View.GONE);
        this.listView.addHeaderView(headView);
        // The alt query is used only when a contact record exists and the type is 0, 1 or 13, or
        // 12 for a university company. In that case headerSession is loaded as the user's own
        // contact details for readMessageFields.
        this.useAltQuery = this.contactSession != null ? this.chatType == 1 || this.chatType == 0 || this.chatType == 13 || (this.chatType == 12 && ContactManager.isUniversityCompany(this.getActivity())) : false;
        if (this.useAltQuery) {
            this.headerSession = Contact.getContactDetail(this.getActivity(), selfId, selfId);
        }
    }
}
