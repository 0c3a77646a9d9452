/*
 * Binds reply-list cursor rows to six row kinds: text, an empty placeholder, file, image, voice
 * and URL preview. A row's kind comes from the first media record the host fragment keeps for its
 * reply id (column 1), else from whether its content is a known URL, else text. newView stores
 * that kind under R.id.tag_obj so bindView can switch on it. The adapter shares state with the
 * host fragment: it reads its media map, read ids and playing id, raises its timestamp and
 * registers progress views in its lists. Image and voice rows can ask MessageSender for a file
 * once per file id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.CachePaths;
import cn.rallatra.mforce.logic.MessageSender;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UrlInfo;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.ui.view.CacheImageView;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.bubble.VoiceAnimator;
import cn.rallatra.mforce.widget.common.bubble.VoiceBubbleView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses may override transformText, showText and onEmptyViewCreated; clicks on sender avatars
 * are handled by this adapter itself in onClick.
 */
public class ReplyListAdapter2 extends CursorListAdapter implements OnClickListener {

    /**
     * Supplies app info for placeholder filling in text rows and opens dialogs for avatar clicks;
     * bindView tolerates it being null.
     */
    protected WidgetEnvironment chatHost;
    private MessageSender mediaDownloader;
    private String currentUserId;
    private ChatItemClickListener clickListener;

    /**
     * Maps a normalized URL to its UrlInfo; created on the first hit, stores only non-null lookups
     * and is dropped as a whole by onDataUpdated.
     */
    private HashMap<String, UrlInfo> contactCache;
    private URLInfoManager contactManager;
    /**
     * Reads content, author name and user id from the current cursor row.
     */
    protected ReplyItemAdapter<Cursor> cursorReader;
    private VoiceAnimator bubbleDrawer;
    /**
     * File ids already passed to MessageSender.sendFile; entries are only ever added, so each id
     * is requested at most once while this adapter lives.
     */
    private ArrayList<Long> notifiedIds;
    /**
     * Host fragment whose shared fields (mediaByMsgId, msgIds, timestamp, playingMsgId and the
     * progress view lists) this adapter reads and writes while building rows.
     */
    final ReplyListFragment2 host;
    private OnClickListener itemClickListener;

    /**
     * Controls whether the sender name title is shown on each row.
     */
    private boolean showSenderName;

    /**
     * When set, an empty cursor still shows one placeholder row.
     */
    private boolean showEmptyRow;

    /**
     * When set, rows whose content is a known URL use the URL preview layout.
     */
    private boolean showUrlItems;

    /**
     * The current user id is read once here and kept in currentUserId for later sender
     * comparisons.
     */
    public ReplyListAdapter2(final ReplyListFragment2 host, Context context, Cursor data, ReplyItemAdapter cursorReader,
            WidgetEnvironment chatHost, ChatItemClickListener clickListener, boolean showSenderName, boolean showEmptyRow, boolean showUrlItems) {
        super(context, data, false);
        this.host = host;
        this.cursorReader = cursorReader;
        this.chatHost = chatHost;
        this.currentUserId = UserInfo.getInstance().getUserId();
        bubbleDrawer = new VoiceAnimator(context);
        this.clickListener = clickListener;
        this.mediaDownloader = MessageSender.getInstance(context.getApplicationContext());
        this.showSenderName = showSenderName;
        this.showEmptyRow = showEmptyRow;

        this.showUrlItems = showUrlItems;
    }

    /**
     * Hook for the text stored on a row for copying; this version returns it unchanged.
     */
    protected String transformText(String text) {
        return text;
    };

    /**
     * Maps the first MsgFile for the reply id to a kind: file type 0 gives image (3), 1 gives
     * voice (4), 2 or 3 gives file (2). Any other file type, or no media entry, falls back to URL
     * (5) when showUrlItems is set and the content is a known URL, else to text (0).
     */
    private int getItemType(Cursor data) {
        String replyId = data.getString(1);
        if (!StringUtil.isEmpty(replyId) && host.mediaByMsgId != null && !host.mediaByMsgId.isEmpty()) {
            ArrayList<MsgFile> msgFiles = host.mediaByMsgId.get(replyId);
            if (msgFiles != null && !msgFiles.isEmpty()) {
                MsgFile mf = msgFiles.get(0);
                if (mf != null) {
                    switch (mf.getType()) {
                    case 0:
                        return 3;
                    case 1:
                        return 4;
                    case 2:
                    case 3:
                        return 2;
                    default:
                        break;
                    }
                }
            }
        }

        if (showUrlItems && isContactMessage(data)) {
            return 5;
        }

        // text
        return 0;
    }
    
    /**
     * Returns the first MsgFile listed for the reply id, or null when the id is empty or the host
     * holds no media for it.
     */
    private MsgFile findMessage(String replyId) {
        MsgFile mf = null;
        if (!StringUtil.isEmpty(replyId) && host.mediaByMsgId != null && !host.mediaByMsgId.isEmpty()) {
            ArrayList<MsgFile> msgFiles = host.mediaByMsgId.get(replyId);
            if (msgFiles != null && !msgFiles.isEmpty()) {
                mf = msgFiles.get(0);
            }
        }
        
        return mf;
    }
    
    /**
     * True only when the content parses as a URL and URLInfoManager returns info for it. The
     * trimmed, normalized URL is the cache key, the same key bindView uses for URL rows; misses
     * are not cached, so an unknown URL is queried again on every call.
     */
    private boolean isContactMessage(Cursor data) {
        String url = cursorReader.getContent(data);
        if (url == null || url.length() <= 0 || !NetworkUtils2.isUrl(url)) {
            return false;
        }

        url = URLInfoManager.normalizeUrl(url.trim());
        UrlInfo urlInfo = null;
        if (contactCache != null) {
            urlInfo = contactCache.get(url);
        }

        if (urlInfo == null) {
            if (contactManager == null) {
                contactManager = URLInfoManager.getInstance(mContext.getApplicationContext());
            }

            urlInfo = contactManager.getUrlInfo(url, currentUserId);
            if (urlInfo != null) {
                if (contactCache == null) {
                    contactCache = new HashMap<String, UrlInfo>();
                }
                contactCache.put(url, urlInfo);
            }
        }

        return urlInfo != null;
    }

    /**
     * The row kind decides the layout and holder class; the holder becomes the view's main tag and
     * the kind is stored under R.id.tag_obj.
     */
    @Override
    public final View newView(Cursor data, ViewGroup parent) {
        int type = getItemType(data);
        View convertView = null;

        switch (type) {
        case 3: {
            convertView = getInflater().inflate(R.layout.app_msg_reply_list_item_image, parent, false);
            ImageViewHolder holder = new ImageViewHolder();
            convertView.setTag(holder);
            // The kind tag must be set before bindItemView, which reads it to configure text rows.
            convertView.setTag(R.id.tag_obj, Integer.valueOf(3));
            bindItemView(holder, convertView);

            BitmapCache uploadHelper = host.uploadHelper;
            holder.contentContainer = (FrameLayout) convertView.findViewById(R.id.linear_chatcontent);
            holder.pictureView = (CacheImageView) convertView.findViewById(R.id.image_chatpicture_chat_item_image);
            holder.pictureView.disableDownsample();
            UiUtils.setBorderedImage(holder.pictureView);
            holder.pictureView.setImageCache(uploadHelper);
            holder.progressText = (ProgressTextView) convertView.findViewById(R.id.txt_chatpicture_chat_item_progresstv);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.progress_chatsend);
            holder.failIcon = (ImageView) convertView.findViewById(R.id.image_chatsend_fail);
            holder.loadingContainer = (FrameLayout) convertView.findViewById(R.id.loading_right);

            // The host's list holds weak references, so it does not keep dropped rows alive; it is
            // created on the first image row.
            if (host.progressTexts == null) {
                host.progressTexts = new ArrayList<WeakReference<ProgressTextView>>();
            }
            host.progressTexts.add(new WeakReference<ProgressTextView>(holder.progressText));
            break;
        }

        case 4: {
            convertView = getInflater().inflate(R.layout.app_msg_reply_list_item_audio, parent, false);
            VoiceMessageViewHolder holder = new VoiceMessageViewHolder();
            convertView.setTag(holder);
            convertView.setTag(R.id.tag_obj, Integer.valueOf(4));
            bindItemView(holder, convertView);

            holder.bubble = (VoiceBubbleView) convertView.findViewById(R.id.linear_bubble);
            holder.avatar = (ImageView) convertView.findViewById(R.id.image_chatunread);
            holder.timeText = (TextView) convertView.findViewById(R.id.txt_chatunread);
            holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.progress_chatsend);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_chatsend_fail);
            holder.container = (FrameLayout) convertView.findViewById(R.id.loading_right);

            break;
        }

        case 0: {
            convertView = getInflater().inflate(R.layout.app_msg_reply_list_item_normal, parent, false);
            MessageHolder holder = createHolder();
            convertView.setTag(holder);
            convertView.setTag(R.id.tag_obj, Integer.valueOf(0));
            bindItemView(holder, convertView);
            break;
        }
        case 2: {
            convertView = getInflater().inflate(R.layout.app_msg_reply_list_item_file, parent, false);
            FileViewHolder holder = new FileViewHolder();
            convertView.setTag(holder);
            convertView.setTag(R.id.tag_obj, Integer.valueOf(2));
            bindItemView(holder, convertView);

            // Fills the file-specific views after the common fields are bound.
            FileViewHolder.bindViews(convertView, holder);
            if (host.progressBars == null) {
                host.progressBars = new ArrayList<WeakReference<ProgressBarView>>();
            }
            host.progressBars.add(new WeakReference<ProgressBarView>(holder.sendProgress));
            break;
        }
        case 5: {
            convertView = getInflater().inflate(R.layout.app_msg_reply_list_item_url, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            convertView.setTag(holder);
            convertView.setTag(R.id.tag_obj, Integer.valueOf(5));
            bindItemView(holder, convertView);

            holder.urlIconView = (ImageView)convertView.findViewById(R.id.url_icon);
            holder.urlTitleView = (TextView)convertView.findViewById(R.id.content);
            
            // Clicks on the URL container go to itemClickListener as it is at creation time.
            holder.container = convertView.findViewById(R.id.url_item);
            holder.container.setOnClickListener(itemClickListener);

            break;
        }
        }
        return convertView;
    }

    protected void showText(Context context, TextView view, String message) {
        NetworkUtils2.setMessageText(context, view, message);
    }

    /**
     * Only read when URL rows are created, so rows made before this call keep the listener they
     * got.
     */
    public final void setItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    protected void onEmptyViewCreated(View emptyView) {
    }
    
    /**
     * Sender name visibility follows showSenderName, and every row's avatar sends its clicks to
     * onClick.
     */
    @Override
    protected void bindItemView(MessageHolder holder, View view) {
        super.bindItemView(holder, view);
        holder.title.setVisibility(showSenderName ? View.VISIBLE : View.GONE);
        holder.icon.setOnClickListener(this);
    
        // Reads the kind stored in newView; only text rows (0) switch their content to multi-line.
        int tag = ((Integer)view.getTag(R.id.tag_obj)).intValue();
        switch (tag) {
        case 0:
            holder.content.setSingleLine(false);
            break;
        }
    }
    
    @Override
    protected final boolean isSelectable() {
        return false;
    }

    /**
     * Binds the common fields through ListWidgetBase, then picks the read or unread background,
     * then fills the kind-specific views.
     */
    @Override
    public void bindView(View view, Context context, Cursor data) {
        MessageHolder holder = (MessageHolder) view.getTag();
        ListWidgetBase.bindItemView(context, holder, cursorReader, data);

        String author = cursorReader.getAuthorName(data);
        holder.title.setText(author != null ? author : ""); // author of the reply.

        Integer type = Integer.valueOf(((Integer)view.getTag(R.id.tag_obj)).intValue());

        // Column 1 is the reply id. It is also parsed as a number below and compared against
        // host.timestamp.
        String replyId = data.getString(1);
        long unreadTime = 0;
        String userId = cursorReader.getUserId(data);
        holder.icon.setTag(userId);

        // For another user's reply the id is taken as its time: id "150" gives 150, and an id that
        // is not a number counts as Long.MAX_VALUE. For the current user's own replies only the
        // row at position 0 gets Long.MAX_VALUE; the rest stay 0.
        if (!StringUtil.equalsNonNull(userId, currentUserId)) {
            try {
                unreadTime = Long.parseLong(replyId);
            }
            catch (NumberFormatException e) {
                AppLogger.logError("ReplyList", "setReadMsgLayoutBg error", e);
                unreadTime = Long.MAX_VALUE;
            }

        }
        else {
            if (data != null && !data.isClosed() && data.getPosition() == 0) {
                unreadTime = Long.MAX_VALUE;
            }
        }
        // Padding is saved because setting a background resource can replace it with the
        // drawable's padding; it is restored below only if it changed.
        int paddingTop = holder.widgetContainer.getPaddingTop();
        int paddingBottom = holder.widgetContainer.getPaddingBottom();
        int paddingLeft = holder.widgetContainer.getPaddingLeft();
        int paddingRight = holder.widgetContainer.getPaddingRight();

        // A row gets the divider background when the host lists its id in msgIds and its time is
        // newer than host.timestamp; otherwise host.timestamp is raised to the row's time. Binding
        // order therefore matters: with timestamp 100, an unlisted id "150" lifts it to 150, and a
        // later listed id "120" then gets the plain background.
        if (host.msgIds != null && host.msgIds.contains(replyId)
                && unreadTime > host.timestamp) {
            holder.widgetContainer.setBackgroundResource(R.drawable.bg_widget_reply_list_read_item_divider);
        }
        else {
            if (unreadTime > host.timestamp) {
                host.timestamp = unreadTime;
            }
            holder.widgetContainer.setBackgroundResource(R.drawable.bg_reply_list_item);
        }

        if (paddingTop != holder.widgetContainer.getPaddingTop() || paddingBottom != holder.widgetContainer.getPaddingBottom()
                || paddingLeft != holder.widgetContainer.getPaddingLeft() || paddingRight != holder.widgetContainer.getPaddingRight()) {
            holder.widgetContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        switch (type) {
        case 3: {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            MsgFile msgFile = findMessage(replyId);
            if (msgFile != null) {
                host.onBindImageItem();
                String imageUrl = msgFile.getRemoteUri();
                String localfile = null;
                if (!StringUtil.isEmpty(imageUrl)) {
                    // Path in the external cache derived from the remote URI; only computed when
                    // the remote URI is set.
                    localfile = CachePaths.externalCachePathNormalized(imageUrl);
                }
                
                final int status = msgFile.getThumbStatus();
                boolean needDownload = false;
                boolean msgFileExists = FileUtil.isSdCardMounted();
                int viewStatus = msgFile.getStatus();
                final String userIdCursor = data.getString(8);
                String imagePath = msgFile.getLocalUri();
                
                // Picture choice: with no mounted card, show the placeholder and ask for a
                // download; with thumb status 100 and the cached file present, load that; with an
                // existing local URI, load the local file; otherwise show the placeholder and ask
                // for a download.
                if (!msgFileExists) {
                    // No sdcard
                    imageHolder.pictureView.setImageResource(R.drawable.picture);
                    needDownload = true;
                }
                else {
                    if (status == 100 && !StringUtil.isEmpty(localfile) && new File(localfile).exists()) {
                        // Have download the file, and view the local thumbnail
                        imageHolder.pictureView.tryLoadImage(localfile);
                        needDownload = false;
                    }
                    else if (!StringUtil.isEmpty(imagePath) && new File(imagePath).exists()) {
                        // Sent from me, view local file
                        imageHolder.pictureView.loadImage(imagePath);
                        needDownload = false;
                    }
                    else {
                        // Download the file, and view the local thumbnail
                        imageHolder.pictureView.setImageResource(R.drawable.picture);
                        needDownload = true;
                    }
                }
                // For the current user's images (sender in column 8) the send status drives the
                // overlay: 1 or 2 shows progress and registers progressText, keyed by the reply
                // id, with MForceApp; -1 keeps the loading container and shows the fail icon;
                // other values hide the overlay.
                if (StringUtil.equalsNonNull(userIdCursor, UserInfo.getInstance().getUserId())) {
                    imageHolder.progressText.setKey(replyId);
                    switch (viewStatus) {
                    case 1:
                    case 2:
                        MForceApp.addProgressListener(imageHolder.progressText);
                        imageHolder.loadingContainer.setVisibility(View.VISIBLE);
                        imageHolder.sendingProgress.setVisibility(View.VISIBLE);
                        imageHolder.failIcon.setVisibility(View.INVISIBLE);
                        imageHolder.progressText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        imageHolder.sendingProgress.setVisibility(View.GONE);
                        imageHolder.failIcon.setVisibility(View.GONE);
                        imageHolder.progressText.setVisibility(View.GONE);
                        if (viewStatus == -1) {
                            imageHolder.failIcon.setVisibility(View.VISIBLE);
                        }
                        else {
                            imageHolder.loadingContainer.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
                else {
                    // For received images, thumb status -1 shows the fail icon; the loading
                    // container is hidden in every case.
                    switch (status) {
                    case -1:
                        imageHolder.sendingProgress.setVisibility(View.GONE);
                        imageHolder.failIcon.setVisibility(View.VISIBLE);
                        imageHolder.loadingContainer.setVisibility(View.GONE);
                        break;
                    default:
                        imageHolder.sendingProgress.setVisibility(View.GONE);
                        imageHolder.failIcon.setVisibility(View.GONE);
                        imageHolder.loadingContainer.setVisibility(View.GONE);
                        imageHolder.progressText.setVisibility(View.GONE);
                        break;
                    }
                }

                // The click listener receives the reply id as the main tag and the cursor under
                // R.id.tag_obj.
                imageHolder.contentContainer.setTag(replyId);
                imageHolder.contentContainer.setTag(R.id.tag_obj, data);
                imageHolder.contentContainer.setOnClickListener(clickListener);

                // Requests pass through notifiedIds, so rebinding the same row sends at most one
                // request per file id.
                if (needDownload) {
                    // Request thumbnail.
                    Long id = msgFile.getId();
                    if (notifiedIds == null) {
                        notifiedIds = new ArrayList<Long>();
                    }

                    if (!notifiedIds.contains(id)) {
                        mediaDownloader.sendFile(msgFile.getAppId(),
                                replyId, id, msgFile.getType(), msgFile.getRemoteUri());
                        notifiedIds.add(id);
                    }
                }
            }
            break;
        }
        case 4: {
            VoiceMessageViewHolder audioHolder = (VoiceMessageViewHolder) holder;
            MsgFile msgFile = findMessage(replyId);
            if (msgFile != null) {
                // Bubble width in HDPI units: 113 up to 2 s, plus 13 per second from 3 to 9 s (5 s
                // gives 152), a flat 217 from 10 to 19 s, then plus 13 per whole 10 s past 10 (35
                // s gives 217 + 2 * 13 = 243).
                int duration = NetworkUtils2.getAudioDuration(msgFile.getLength());
                int length = 113;

                if (duration > 2 && duration < 10) {
                    length = 113 + (duration - 2) * 13;
                }
                else if (duration >= 10 && duration < 20) {
                    length = 217;
                }
                else if (duration >= 20) {
                    length = 217 + (duration - 10) / 10 * 13;
                }

                LinearLayout container = audioHolder.bubble.getContent();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
                // Scaled by densityDpi / 240, so a width of 152 at 480 dpi becomes 304 px.
                float density = mContext.getResources().getDisplayMetrics().densityDpi;
                float fator = density / 240.0f; // based on HDPI.
                int width = (int) (length * fator);

                params.width = width;
                container.setLayoutParams(params);
                // Shown as the number followed by two apostrophes, for example 5''.
                audioHolder.timeText.setText(String.format("%1$d''", duration));

                int viewStatus = msgFile.getStatus();
                // The view status only drives the image_chatunread marker: 1 shows it, 2 hides it,
                // other values leave it as previously bound.
                switch (msgFile.getViewStatus()) {
                case 1:
                    audioHolder.avatar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    audioHolder.avatar.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }

                // Send status -1 shows the fail icon and asks MessageSender for the file once per
                // file id; 1 or 2 shows the progress bar; other values hide the whole status area.
                switch (viewStatus) {
                case -1:
                    audioHolder.sendProgress.setVisibility(View.GONE);
                    audioHolder.statusIcon.setVisibility(View.VISIBLE);

                    Long id = msgFile.getId();
                    if (notifiedIds == null) {
                        notifiedIds = new ArrayList<Long>();
                    }

                    if (!notifiedIds.contains(id)) {
                        mediaDownloader.sendFile(msgFile.getAppId(),
                                replyId, id, msgFile.getType(), msgFile.getRemoteUri());
                        notifiedIds.add(id);
                    }

                    break;
                case 1:
                case 2:
                    audioHolder.sendProgress.setVisibility(View.VISIBLE);
                    audioHolder.statusIcon.setVisibility(View.GONE);
                    break;
                default:
                    audioHolder.sendProgress.setVisibility(View.GONE);
                    audioHolder.statusIcon.setVisibility(View.GONE);
                    audioHolder.container.setVisibility(View.GONE);
                    break;
                }

                audioHolder.bubble.getContent().setTag(replyId);
                audioHolder.bubble.getContent().setOnClickListener(clickListener);
                // Only the row whose reply id equals host.playingMsgId runs the voice animation;
                // every other row gets the static frame, which also resets recycled rows.
                if (replyId.equals(host.playingMsgId)) {
                    bubbleDrawer.start(audioHolder.bubble.getVoiceImage(), 0);
                }
                else {
                    audioHolder.bubble.getVoiceImage().setBackgroundResource(R.drawable.voice_white_3);
                }

            }
            break;
        }
        // When app info exists, placeholders are filled from its supplement list; the shown text
        // and the copy text come from the same string, the copy text passed through transformText.
        case 0:
            String message = cursorReader.getContent(data);
            if (!StringUtil.isEmpty(message)) {
                if (chatHost != null && chatHost.getAppInfo() != null) {
                    String result = AppMsgManager.fillPlaceholders(message, chatHost.getAppInfo().getSupplementList(), context, currentUserId);
                    showText(context, holder.content, result);
                    UiUtils.setTextToCopy(view, transformText(result));
                }
                else {
                    showText(context, holder.content, message);
                    UiUtils.setTextToCopy(view, transformText(message));
                }
            }
            else {
                // Empty content clears both the shown and the copy text, so a recycled row shows
                // nothing from its previous item.
                holder.content.setText("");
                UiUtils.setTextToCopy(view, "");
            }
            break;
        case 2:
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            MsgFile msgFile = findMessage(replyId);
            if (msgFile != null) {
                String fileName = msgFile.getFileName();
                long size = msgFile.getLength();
                String fileUri = msgFile.getRemoteUri();
                
                fileHolder.fileIcon.setFile(fileUri, fileName);
                fileHolder.fileNameView.setText(fileName == null ? "" : fileName);
                fileHolder.fileSizeView.setText(NetworkUtils2.formatSize(size));

                final String userIdCursor = data.getString(8);
                int viewStatus = msgFile.getStatus();
                // For the current user's files: 1 or 2 shows progress bound to the reply id and
                // registered with MForceApp; -1 shows the fail icon; 100 marks the file sent.
                // Other statuses leave these views as previously bound.
                if (StringUtil.equalsNonNull(currentUserId, userIdCursor)) {
                    switch (viewStatus) {
                    case 1:
                    case 2:
                        fileHolder.sendProgress.setTaskId(replyId);
                        MForceApp.addProgressListener(fileHolder.sendProgress);
                        fileHolder.sendProgress.setVisibility(View.VISIBLE);
                        fileHolder.fileStatusView.setText(R.string.status_send_undone);
                        holder.sendStatusIcon.setVisibility(View.GONE);
                        break;
                    case -1:
                        holder.sendStatusIcon.setVisibility(View.VISIBLE);
                        fileHolder.sendProgress.setVisibility(View.GONE);
                        fileHolder.fileStatusView.setText(R.string.status_send_undone);
                        break;
                    case 100:
                        holder.sendStatusIcon.setVisibility(View.GONE);
                        fileHolder.sendProgress.setVisibility(View.GONE);
                        fileHolder.fileStatusView.setText(R.string.status_sent);
                        break;
                    }
                }
                else {
                    // Received files never show send progress or the fail icon; status 100 reads
                    // as downloaded, anything else as not yet downloaded.
                    holder.sendStatusIcon.setVisibility(View.GONE);
                    fileHolder.sendProgress.setVisibility(View.GONE);
                    switch (viewStatus) {
                    case 100:
                        fileHolder.fileStatusView.setText(R.string.status_downloaded);
                        break;
                    default:
                        fileHolder.fileStatusView.setText(R.string.status_download_undone);
                        break;
                        
                    }
                }
            }

            break;
        case 5:
            ItemViewHolder uHolder = (ItemViewHolder) holder;
            String url = cursorReader.getContent(data);
            // The tag is cleared first so an empty row carries no URL from a recycled item;
            // otherwise it holds the normalized URL for the item click listener.
            uHolder.container.setTag(null);
            if (url != null && url.length() > 0) {
                UiUtils.setTextToCopy(view, transformText(url));
                url = URLInfoManager.normalizeUrl(url.trim());
                uHolder.container.setTag(url);
                // Relies on isContactMessage having cached this URL when the row's kind was
                // chosen; without cached info the icon and title keep their previous values.
                UrlInfo urlInfo = contactCache.get(url);
                if (urlInfo != null) {
                    ImageDisplay.displayUrlItem(uHolder.urlIconView, urlInfo.getIco(), false);
                    uHolder.urlTitleView.setText(urlInfo.getTitle() == null ? "" : urlInfo.getTitle());
                }
            }
            else {
                UiUtils.setTextToCopy(view, "");
            }
            break;
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.app_msg_reply_list_item_normal;
    }

    /**
     * Dropping the URL cache makes rows from the new data query URL info again.
     */
    @Override
    public final void onDataUpdated() {
        super.onDataUpdated();

        if (contactCache != null) {
            contactCache.clear();
            contactCache = null;
        }
    }

    /**
     * Counts real cursor rows, without the placeholder row that getCount may add.
     */
    public final int getMessageCount() {
        Cursor item = mCursor;
        return item != null ? item.getCount() : 0;
    }
    
    /**
     * With showEmptyRow, a missing or empty cursor still yields one row, the placeholder.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if (showEmptyRow && count <= 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // The placeholder row gets the id -2.
        if (position == 0 && showEmptyRow) {
            Cursor cursor = mCursor;
            if (cursor == null || cursor.getCount() <= 0) {
                return -2;
            }
        }
        
        return super.getItemId(position);
    }
    
    /**
     * Position 0 of an empty cursor is the placeholder kind 1; otherwise the same rules as
     * getItemType apply, with the URL check done directly when the host holds no media.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor item = (Cursor) getItem(position);
        if (position == 0 && (item == null || item.getCount() <= 0)) {
            // return empty view type
            return 1;
        }
        else {
            String replyId = item.getString(1);
            if (!StringUtil.isEmpty(replyId) && host.mediaByMsgId != null && !host.mediaByMsgId.isEmpty()) {
                return getItemType(item);
            }

            return showUrlItems && isContactMessage(item) ? 5 : 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Placeholder rows bypass the superclass: the empty layout is inflated only when no view
        // is passed in, and onEmptyViewCreated lets subclasses set it up.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.widget_reply_list_empty_view, parent, false);
                onEmptyViewCreated(convertView);
            }
        }
        else {
            convertView = super.getView(position, convertView, parent);
        }
        
        return convertView;
    };

    /**
     * Kinds 0 text, 1 placeholder, 2 file, 3 image, 4 voice and 5 URL.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * The placeholder row is never enabled, so it cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        int itemType = getItemViewType(position);
        if (itemType == 1) {
            return false;
        }
        else {
            return super.isEnabled(position);
        }
    };

    /**
     * Avatar clicks carry the sender id set as the icon's tag in bindView. The dialog opened with
     * mode 1 must resolve before a profile intent is built; ContactCache data overrides the type
     * from the result, and a contact not in the cache is sent with a null name and avatar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.icon:
            String userId = String.valueOf(v.getTag());
            WidgetEnvironment context = chatHost;
            ActionResult result = context.openDialog(userId, 1);
            if (result.isResolved()) {
                Context c = context.getContext();
                
                ContactInfo2 info = ContactCache.getInstance(c, UserInfo.getInstance().getUserId()).getContact(userId);
                String userName = null;
                String avatar =  null;
                int type = result.getValue();
                if (info != null) {
                    type = info.getType();
                    userName = info.getName();
                    avatar =  info.getAvatar();
                }
                
                Intent intent = ContactInfo.createIntentWithAvatar(c,
                        type,
                        userId,
                        userName,
                        avatar,
                        true);

                WidgetHelper.startIntentFromWidget(context, intent);
            }
            break;
        }
    }
}
