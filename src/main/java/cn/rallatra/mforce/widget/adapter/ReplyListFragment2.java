/*
 * Shows the replies under one parent message as a paged list read from the local database, and
 * lets the user answer through a footer composer that sends text, photos, files, audio and
 * locations. Each cursor load records how many rows arrived and the oldest create time. Those
 * values feed the next query's page size and cut-off, and later scrolling grows the page. The same
 * load groups the attached files by message id so that item clicks can open them. When the account
 * reports more children than are stored locally, a fetch goes to the server through a
 * MessageSender, and its status comes back through onStatus. Playback of audio replies is kept in
 * the playing, playPath, playingMsgId and playingView fields, which are shared with the list
 * adapter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterActionListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterSendListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVisibilityListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVoiceListener;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reply list widget that is its own handler callback, click and menu listener, sender status
 * listener and footer listener, so every footer and list event lands in the methods below.
 */
public class
    ReplyListFragment2
    extends
    MessageListFragment
    implements
    Handler.Callback,
    MenuItem.OnMenuItemClickListener,
    View.OnClickListener,
    View.OnCreateContextMenuListener,
    StatusListener,
    FooterActionListener,
    FooterSendListener,
    FooterVisibilityListener,
    FooterVoiceListener
{
    /**
     * Column order is load-bearing: onCursorLoaded reads index 1 (msgId) and 6 (createTimestamp),
     * and the context menu and item click read 5 (localStatus) and 8 (fromUserId), so inserting or
     * reordering columns shifts every one of those reads.
     */
    protected static final String PROJECTION[] = {
        "AppMsg._id AS _id",//0
        "AppMsg.msgId",        //1
        "AppMsg.parentMsgId",//2
        "AppMsg.summary",        //3
        "AppMsg.preview",        //4
            "AppMsg.localStatus",        //5
        "AppMsg.createTimestamp",//6
        "AppMsg.behaviorId",        //7
        "AppMsg.fromUserId",        //8
        "AppMsg.contentType",        //9
        "AppMsg.fun",        //10
        "AppMsg.fua"        //11
    };

    /**
     * Posted after each cursor load and handled by handleMessage, which runs initLoader; onStart
     * removes any pending copy of both codes.
     */
    private static final int MSG_REFRESH       = 1;
    private static final int MSG_SYNCVISIBLE   = 2;

    private ListView listView2;
    private PullToRefreshAdapterViewBase refreshView;
    /**
     * Read from the widget properties in loadView; in updateFooterVisibility alwaysDisplay wins
     * over hidden, and both win over the membership check.
     */
    private boolean alwaysDisplay;

    private boolean hidden;

    /**
     * Built without an explicit looper, so it binds to the looper of the thread that creates the
     * fragment and delivers to handleMessage there.
     */
    private Handler handler = new Handler(this);

    protected String title;
    String playPath;
    String playingMsgId;
    /**
     * True while audio is playing; setFooterVisible starts or stops playback only when the
     * requested state differs from this flag, and it reads playPath and playingView at start, so
     * those must be set first.
     */
    boolean playing;

    long timestamp = 0L;

    private boolean needsRefresh;
    /**
     * True for media and location sends and false for addFooterItem; submitData lets an empty text
     * through on finish only while this is true.
     */
    private boolean manualSend;
    /**
     * Reference id of the most recent fetch, regenerated on every sendRequest call.
     */
    private String requestId;
    private MessageSender sender;
    private Intent pendingIntent;
    /**
     * Set the first time deactivate reaches the auto-fetch step, so that step runs at most once
     * per instance.
     */
    private boolean fetchStarted;

    /**
     * Reply ids from queryReplyIds, filled in loadView and emptied in onStart.
     */
    ArrayList<String> msgIds;
    /**
     * Child count last counted by updateCountTitle; onScroll keeps paging while loadedCount
     * differs from it.
     */
    private int totalCount;
    /**
     * Rows in the last loaded cursor, which getLastCreateTime compares with the page size.
     */
    private int loadedCount;
    private int pageSize;
    /**
     * Create time of the last cursor row, which is the oldest because the sort is descending.
     */
    private long lastCreateTime;



    private int scrollState;
    private long lastReadTime;
    /**
     * Account modify timestamp behind the cached totalCount; starting at UNKNOWN_TIME makes the
     * first updateCountTitle call recount unless the account timestamp itself is -1.
     */
    private long cachedReadTime = UNKNOWN_TIME;
    /**
     * Last visibility that updateFooterVisibility worked out, so onChildEvent restores the footer
     * only when it was meant to be shown.
     */
    private boolean footerVisible = true;
    Footer footer;
    private AvatarLoader voicePlayer;
    protected TextView titleView;
    MusicPlayerImageView playingView;
    /**
     * Files attached to each reply, keyed by msgId, rebuilt in onCursorLoaded and read by
     * onItemClick.
     */
    HashMap<String, ArrayList<MsgFile>> mediaByMsgId;
    /**
     * Progress views held weakly so that collected rows are not kept alive; onStart unregisters
     * the live ones from MForceApp.
     */
    ArrayList<WeakReference<ProgressBarView>> progressBars;
    ArrayList<WeakReference<ProgressTextView>> progressTexts;

    BitmapCache uploadHelper;
    private ImageCache   audioHelper;



    /**
     * Stamps the account with the current time in milliseconds, when an account exists, and then
     * starts a parallel SaveInfoTask for this message, app and user. The task runs even for a null
     * account. Once the stamp is stored, deactivate sees getGfpr() above zero and skips its
     * auto-fetch.
     */
    private void saveFetchTime(AppMsg account)
    {
        if (account != null)
        {
            account.setGfpr(System.currentTimeMillis());
        }

        WidgetEnvironment env = getHost();

        SaveInfoTask task = new SaveInfoTask();

        // The application context is passed so that the background task does not hold the host's
        // context.
        task.runParallel(env.getContext().getApplicationContext(), env.getMsgId(), env.getAppId(),UserInfo.getInstance().getUserId());
    }

    /**
     * ReplyListAdapter2 calls this each time it binds an image reply that has a stored file. Image
     * rows draw through uploadHelper, so it is made here when the view was built without one.
     */
    final void onBindImageItem() {
        if (uploadHelper == null) {
            uploadHelper = new BitmapCache(getHost().getContext().getApplicationContext());
        }
    }

    /**
     * Saves the reply locally and hands it to the service. It then clears the input and closes the
     * panels or, if none was open, the soft keyboard.
     */
    private void sendReply(MqttMessage msg) {

        //save and send message.
          WidgetEnvironment env = getHost();
          Context context = env.getContext();

          AppPreferences.resetIllegalStatusA(context);

          AppMsgManager appMsgManager = AppMsgManager.getInstance(context.getApplicationContext());

          // A null id means nothing was stored, so the service call and the input clearing are
          // both skipped and the typed text stays.
          String msgId = appMsgManager.notifyMessageUpdate(msg, env.getAppInfo().getScope());
          if (msgId != null) {
              String appId = env.getAppId();
              try {

                  ServiceCalls.saveData(appId, msgId);
              } catch (Exception e) {
                  AppLogger.logError("ReplyList", "sendMessage error.", e);

                  // A failed service call leaves the row in the database marked as a failed send
                  // instead of losing it.
                  appMsgManager.markSendFailed(appId, msgId,UserInfo.getInstance().getUserId());
              }

              ImEditText inputView = footer.getInputView();
              inputView.setText("");

              // hidePanels runs on every send; the keyboard is hidden only when it reports that
              // there were no panels to close.
              if (!footer.hidePanels()) {
                  UiUtil.hideSoftInput(context, inputView.getWindowToken());
              }

          }
    }

    private void deleteMsgFile(long id)
    {
        MsgFile.deleteById(getHost().getContext(), id);
    }

    private void dismissPlayer()
    {
        if (voicePlayer != null)
        {
            voicePlayer.stop();
        }

    }

    /**
     * Clears only the flags; the player keeps running unless dismissPlayer is also called, as
     * onStart does.
     */
    final void resetPlayState()
    {
        playing = false;
        playingMsgId = null;
    }


    /**
     * Copies the current message content from the host's menu helper, gives it the fixed type code
     * and makes the host message its parent. Clearing the id keeps the copy from carrying the id
     * of the message it was copied from.
     */
    private  MqttMessage newReplyMessage() {
            WidgetEnvironment env = getHost();
            MqttMessage message = env.getMenuHelper().copyMessageContent();
            message.setType("3006");
            String replyId = env.getMsgId();
            message.setParentId(replyId);
        message.setId(null);
            return message;
    }

    /**
     * Sends one file as a reply. type maps to a media kind: 0 is photo, 1 is audio, 2 is video and
     * any other value is file, so the file chooser's 3 becomes "file". The manualSend flag lets
     * submitData accept an empty caption. When setLoading(true) returns false nothing is sent.
     * When the file does not exist the media list is left as copied, but sendReply still runs.
     */
    private void sendFile(String path, int type, int duration) {
        manualSend = true;
        WidgetEnvironment env = getHost();
        boolean report = env.setLoading(true);

        if (report) {
            // Example: sendAudioFile(path, 12) arrives with type 1, so the media becomes "audio"
            // with size 12 and not the byte length.
            MqttMessage message = newReplyMessage();
            File file = new File(path);
            if (file.exists()) {

                List<AppMessage.Media> medias = message.getMedias();
                if (medias == null) {
                    medias = new ArrayList<AppMessage.Media>();
                    message.setMedias(medias);
                } else {
                    // A reused list is emptied so that media copied from the source message do not
                    // travel with the new file.
                    medias.clear();
                }



                String mediaType = null;
                switch (type) {
                    case 0:
                        mediaType = "photo";
                        break;

                    case 1:
                        mediaType = "audio";
                        break;

                    case 2:
                        mediaType = "video";
                        break;

                    default:
                        mediaType = "file";
                        break;

                }

                AppMessage.Media media = new AppMessage.Media();
                media.setType(mediaType);
                media.setFileUri(path);
                media.setFileName(file.getName());
                media.setStatus("1");

                // audio carries its duration instead of the file length
                if (1 == type) {
                    media.setSize(duration);
                } else {
                    media.setSize(file.length());
                }

                medias.add(media);
            }

            sendReply(message);
        }
    }

    /**
     * Starts or stops audio playback, not footer visibility. Starting lazily builds the ImageCache
     * and an AvatarLoader whose AudioCompletionListener points back at this fragment, then plays
     * playPath into playingView. Stopping clears playingMsgId and stops the player. Example: with
     * playing false, togglePlay calls this with true, which sets playing and starts the player; a
     * second togglePlay passes false and stops it.
     */
    private void setFooterVisible(boolean visibility) {

        if (this.playing != visibility) {
            this.playing = visibility;
            if (visibility) {

                String path = playPath;
                MusicPlayerImageView playerView = playingView;
                WidgetEnvironment env = getHost();

                Context context = env.getContext();
                if (voicePlayer == null) {
                    audioHelper = new ImageCache(context);
                    voicePlayer = new AvatarLoader(context, audioHelper, new AudioCompletionListener(ReplyListFragment2.this));
                }

                voicePlayer.play(path, playerView);
            } else {
                playingMsgId = null;
                dismissPlayer();

            }
        }
    }

    /**
     * Builds a fetch for the children of the host message, using lastId as the starting id and
     * lastTime as the modify-time cut-off, and tags it with a new random reference id. The sender
     * is created once with this fragment as its StatusListener, so results reach onStatus; onStart
     * destroys it and the next call makes a fresh one. Returns whatever sendAndNotify reports.
     */
    private boolean sendRequest(String lastId, String lastTime) {
          WidgetEnvironment env = getHost();
          String appid = env.getAppId();
          String msgId = env.getMsgId();

          MqttMessage fetch = new MqttMessage();
          fetch.setAppId(appid);
          fetch.setParentId(msgId);
          fetch.setBehaviorId(env.getBehaviorId());
          fetch.setId(lastId);
          fetch.setType("3009");
          fetch.setLastModifyTime(lastTime);
          NetworkUtils2.prepareMessage(fetch);
          fetch.getAppId();
          requestId = AppMsgManager.randomId();
          fetch.setRefId(requestId);

        if (sender == null) {
            sender = new MessageSender(env, this);
        }

        return sender.sendAndNotify(fetch, false);
     }
    @Override
    protected final boolean hasPullHeader() {
        return false;
    }

    @Override
    protected final boolean hasHeaderPull() {
        return false;
    }

    @Override
    protected final boolean isReverseOrder() {
        return false;
    }

    /**
     * Back first closes any open footer panel and is consumed only when hidePanels reports that it
     * closed one; with no footer back is never consumed here.
     */
    @Override
    protected final boolean consumesBack() {
        return footer != null ? footer.hidePanels() : false;
    }

    @Override
    protected final boolean allowsEdit() {
        return false;
    }

    @Override
    public final void onFooterSent() {

        // A finished footer send reloads the list so that the new reply appears.
        onReload();
    }

    @Override
    protected boolean hasFooter() {
            return true;
    }
    /**
     * In footer mode the count comes straight from the adapter, and a lone row counts as zero when
     * the placeholder row is enabled, because that row is the placeholder. Example: adapter count
     * 1 gives 0, count 5 gives 5.
     */
    @Override
    protected final int getItemCount()
    {
        int itemCount = 0;
        if (hasFooter())
        {
            ListAdapter adapter = getListAdapter();
            itemCount = (adapter != null ? adapter.getCount() : 0);

            if (itemCount == 1 && showPlaceholderRow()) {
                itemCount = 0;
            }
        } else
        {
            itemCount = super.getItemCount();
        }

        return itemCount;
    }
    @Override
    protected final boolean shouldShowEmpty()
    {
        return false;
    }

    @Override
    protected final boolean isGrouped()
    {
        return false;
    }

    @Override
    protected final String[] getProjection()
    {
        return PROJECTION;
    }

    @Override
    protected final String getSortOrder()
    {
        // Newest first, which is why onCursorLoaded takes the oldest create time from the last
        // row.
        return "AppMsg.createTimestamp DESC";
    }

    /**
     * Loads at most getPageSize() children of the host message for the current user, newest first,
     * limited by the cut-off from getLastCreateTime().
     */
    @Override
    public Cursor loadCursor(ContactLoaderCallbacks loader)
    {
        WidgetEnvironment env = getHost();
        String appid = env.getAppId();
        String msgId = env.getMsgId();
        Context context = env.getContext();
        return MessageQueries.queryChildMsgsSince(context,PROJECTION,appid,msgId, UserInfo.getInstance().getUserId(),"AppMsg.createTimestamp DESC",getLastCreateTime(),getPageSize());


    }

    @Override
    protected ReplyItemAdapter createDataHelper()
    {
        WidgetEnvironment env = getHost();
        Context context = env.getContext();

        return new CursorTextAdapter(context);
    }


    protected boolean showPlaceholderRow() {
        return true;
    }

    @Override
    protected CursorAdapter createCursorAdapter(Cursor c) {
        WidgetEnvironment env = getHost();

        // The adapter gets this fragment so that it can reach the playback and media fields, and
        // it also takes the data helper and a ChatItemClickListener bound to this fragment.
        ReplyListAdapter2 adapter = new ReplyListAdapter2(
                this, env.getContext(), c, getDataHelper(),env,
                new ChatItemClickListener(this), shouldShowHeader(), showPlaceholderRow(), true);


        adapter.setItemClickListener(this);

        return adapter;
    }

    protected final Footer getFooter()
    {
        return footer;
    }

    protected final TextView getTitleView()
    {
        return titleView;
    }

    /**
     * Returns the stored cut-off only when the last load filled at least one page, otherwise 0.
     * Example: with pageSize 10, loadedCount 10 gives lastCreateTime, while loadedCount 7 gives 0.
     */
    protected final long getLastCreateTime()
    {
        return getPageSize() <= loadedCount ? lastCreateTime : 0;
    }

    /**
     * Falls back to 10 while the page size is unset or non-positive; loadNextPage and onScroll
     * later raise it to loadedCount + 10, so 10 loaded rows give 20.
     */
    protected final int getPageSize()
    {
        if (pageSize <= 0)
        {
            pageSize = 10;
        }

        return pageSize;
    }

    /**
     * Updates the stored state of the host message for the current user and, only when that
     * reports a change, passes the app id to the service. A service failure is only logged. It
     * runs 500 ms after each cursor load through MSG_REFRESH.
     */
    protected void initLoader()
    {
        WidgetEnvironment env = getHost();
        String appId = env.getAppId();

        AppMsgManager appMsgManager = AppMsgManager.getInstance(env.getContext().getApplicationContext());

        MqttMessage app = env.getAppInfo();
        boolean updated = appMsgManager.updateMessageState(appId,env.getMsgId(), (app != null ? app.getScope() : null),UserInfo.getInstance().getUserId());
        if (updated)
        {
            try
            {
                ServiceCalls.deleteDataList(new String[] { appId });
            } catch (Exception e)
            {
                AppLogger.logError("ReplyList", "syncRead error", e);
            }
        }

    }

    /**
     * Passes the current msgIds field, which is null on the first call from loadView, to
     * AppMsg.appendChildIds and returns its result.
     */
    protected ArrayList<String> queryReplyIds()
    {
        WidgetEnvironment env = getHost();
          Context context = env.getContext();

            String msgId = env.getMsgId();

            String appId = env.getAppId();

            String userId = UserInfo.getInstance().getUserId();


        return AppMsg.appendChildIds(context, msgIds, msgId, appId, userId);

    }


    /**
     * alwaysDisplay forces the footer on and hidden forces it off. Otherwise membership is checked
     * again only when the account's modify timestamp has moved past lastReadTime. lastReadTime
     * starts at 0 and a missing account gives -1, so in that case the footer keeps its current
     * state.
     */
    protected void updateFooterVisibility()
    {
        if (alwaysDisplay)
        {
            footer.setVisibility(View.VISIBLE);
            footerVisible = true;
        }
        else if (hidden)
        {
            footer.setVisibility(View.GONE);
            footerVisible = false;
        }
        else
        {
            WidgetEnvironment env = getHost();
            AppMsg account = env.getAccount();
            long lastModifyTime = (account != null ? account.getLastModifyTimestamp() : UNKNOWN_TIME);
            if (lastModifyTime > lastReadTime)
            {
                lastReadTime = lastModifyTime;

                Context context = env.getContext();
                String accountMsgId = env.getMsgId();
                String appId = env.getAppId();
                String userId = UserInfo.getInstance().getUserId();
                boolean visibility = MessageQueries.isMsgVisibleToMember(context, accountMsgId, appId, userId);
                // The assignment stores the membership result in footerVisible and then branches
                // on it.
                if (footerVisible = visibility)
                {
                    footer.setVisibility(View.VISIBLE);
                }
                else
                {
                    footer.setVisibility(View.GONE);
                }
            }
        }
    }

    protected boolean shouldShowHeader()
    {
        return false;
    }

    // bit 1: copy text, bit 2: delete
    protected int getMenuFlags()
    {
        return 3;
    }

    @Override
    protected final boolean isSearchable()
    {
        return true;
    }

    @Override
    protected final boolean isCacheEnabled()
    {
        return false;
    }

    @Override
    protected final boolean showOptionsDialog()
    {
        return false;
    }

    @Override
    protected final boolean dismissProgress()
    {
        return false;
    }

    /**
     * Grows the page so that the next query returns every loaded row plus ten more.
     */
    @Override
    protected final void loadNextPage() {
        super.loadNextPage();
        pageSize = loadedCount + 10;
        needsRefresh = true;
    }

    /**
     * Setup runs only when the view is first inflated, and reused views are returned untouched.
     * The footer must be found here before any footer callback, scroll handler or visibility
     * update touches it. The title falls back to a string resource when the widget property is
     * empty. The pull-to-refresh mode is turned off because paging is driven by onScroll.
     */
    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup container)
    {
        if (convertView == null)
        {
            convertView = super.loadView(convertView, inflater, container);

            WidgetEnvironment env = getHost();

            uploadHelper = new BitmapCache(env.getContext().getApplicationContext());

            footer = (Footer) convertView.findViewById(R.id.widget_media_keyboard);
            footer.setSendListener((FooterSendListener) this);
            footer.setVisibilityListener((FooterVisibilityListener) this);
            footer.setActionListener((FooterActionListener) this);
            footer.setVoiceListener((FooterVoiceListener) this);

            WidgetNode property = getProperty();

            title = WidgetHelper.getTitle(property);
            if (StringUtil.isEmpty(title))
            {
                title = env.getContext().getString(R.string.widget_reply);
            }


            alwaysDisplay = WidgetHelper.isTrueProperty(property, "isAlwaysDisplay");
            hidden = WidgetHelper.isTrueProperty(property, "isHide");

            disableFooterDividers();

            int flags = getMenuFlags();
            if (flags > 0)
            {
                getListContainer().setOnCreateContextMenuListener(this);
            }

            msgIds = queryReplyIds();

            if (hasFooter())
            {
                refreshView = getPullListView();
                listView2 = (ListView) refreshView.getRefreshableView();
                refreshView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
            }
        }

        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results go to the parent unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        WidgetEnvironment env = getHost();
        Context context = env.getContext();

        switch (requestCode)
        {
            // Gallery pick; pendingIntent is passed along because the path can depend on the
            // intent that was launched as well as on the returned data.
            case 3002:
            {
                String path = FilePathUtil.getFilePath(context, pendingIntent, data);
                if (!StringUtil.isEmpty(path))
                {
                    // The picked image is imported through ImageUtils first, and the imported path
                    // is sent as a photo; an empty path or a missing file shows action_failed.
                    File file = new File(path);
                    if (file.exists())
                    {
                        path  = ImageUtils.importImage(context, path);
                        sendFile(path, 0, 0);
                        break;
                    }
                }

                WidgetHelper.showMessageRes(env, R.string.action_failed);
                break;
            }
            // Camera capture follows the same path as the gallery pick, which is why
            // onToolbarItemClick keeps the camera intent in pendingIntent.
            case 3003:
            {
                String path = FilePathUtil.getFilePath(context, pendingIntent, data);
                if (!StringUtil.isEmpty(path))
                {
                    File file = new File(path);
                    if (file.exists())
                    {
                        path    = ImageUtils.importImage(context, path);
                        sendFile(path, 0, 0);
                        break;
                    }
                }

                WidgetHelper.showMessageRes(env, R.string.action_failed);
                break;
            }

            // File chooser result: a non-image path is sent as media type 3 ("file") with duration
            // 0, and an image is imported and sent as a photo. An empty path is ignored without a
            // message.
            case 3021:
            {
                if (data != null)
                {
                    String path = data.getStringExtra("file_path");
                    if (!StringUtil.isEmpty(path))
                    {
                        if (!NetworkUtils2.isImageFile(path))
                        {
                            int voiceLength = 0;
                            sendFile(path, 3 , voiceLength);
                            break;
                        }

                        path    = ImageUtils.importImage(context,path);
                        sendFile(path, 0, 0);
                    }
                }

                break;
            }

            // Location result: the returned address string becomes the text content of the reply,
            // and manualSend is set so that submitData accepts an empty input field.
            case 3038:
            {
                String address  = null;
                if (data != null)
                {
                    address = data.getStringExtra("address");
                }

                if (!StringUtil.isEmpty(address))
                {
                    manualSend = true;

                    if (env.setLoading(true))
                    {
                        MqttMessage reply = newReplyMessage();
                        reply.setContent(address);//send location

                        sendReply(reply);
                    }
                }

                break;
            }

            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Launches the picker activity for the tapped footer button; each request code matches a case
     * in onActivityResult.
     */
    @Override
    public void onToolbarItemClick(View view)
    {
        WidgetEnvironment env = getHost();
            Context context = env.getContext();
        switch (view.getId())
        {
            case R.id.im_pic_btn:
            {
                // Gallery and camera start only when storage is ready, since their results are
                // imported into files.
                if (NetworkUtils2.isStorageReady(context))
                {
                    pendingIntent = ImageUtils.createImagePickerIntent();
                    WidgetHelper.startIntentForResult(env, pendingIntent, 3002);
                }

                break;
            }
            case R.id.im_camera_btn:
            {
                if (NetworkUtils2.isStorageReady(context))
                {
                    pendingIntent = ImageUtils.createCameraIntent(null);
                    WidgetHelper.startIntentForResult(env, pendingIntent, 3003);
                }

                break;
            }
            case R.id.im_location_btn:
            {
                WidgetHelper.startIntentForResult(env, BaseLocation.createIntent(context), 3038);
                break;
            }
            case R.id.im_file_btn:
            {
                WidgetHelper.startIntentForResult(env,FileChooser.createIntent(context), 3021);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Closes footer panels once when the user starts dragging the list, not on every touch-scroll
     * callback.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        {
            footer.hidePanels();
        }

        this.scrollState = scrollState;
    }

    /**
     * Loads the next page near the end of the list. This happens only in footer mode, while
     * loadedCount still differs from totalCount, when no refresh is running and when the last
     * visible row is within 3 rows of the end. The list must also hold more than 7 data rows.
     * Example: 12 items with 1 header and 1 footer leave 10 data rows; first 5 plus 5 visible is
     * 10, which reaches 12 - 3 = 9, so the page grows to loadedCount + 10.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (hasFooter() && loadedCount != totalCount && !isRefreshing() && firstVisibleItem + visibleItemCount >= totalItemCount - 3)
        {
            int itemCount = totalItemCount - listView2.getHeaderViewsCount() - listView2.getFooterViewsCount();
            if (itemCount > 7)
            {
                startRefreshing();
                pageSize = loadedCount + 10;
                getLoader().refresh();
            }
        }
    }

    /**
     * Synchronized so that the paging fields and the media map are rewritten by one load at a
     * time.
     */
    @Override
    public synchronized void onCursorLoaded(ContactLoaderCallbacks loader, Cursor data)
    {
        int total = 0;
        long lastTime = 0;

        if (data != null)
        {
            total = data.getCount();
            if (total > 0)
            {
                // Rows are sorted newest first, so the last row's column 6 is the oldest create
                // time, which becomes the next query's cut-off.
                if (data.moveToLast())
                {
                    lastTime = data.getLong(6);//create time
                }

                // This local list hides the msgIds field; it only gathers this load's ids for the
                // media lookup.
                ArrayList<String> msgIds = new ArrayList<String>();

                data.moveToFirst();
                while (!data.isAfterLast())
                {
                    msgIds.add(data.getString(1));

                    data.moveToNext();
                }

                if (!msgIds.isEmpty())
                {
                    String array[] = msgIds.toArray(new String[msgIds.size()]);
                    msgIds.clear();


                    WidgetEnvironment env = getHost();
                    Context context = env .getContext();

                    String appId = env.getAppId();
                    String userId = UserInfo.getInstance().getUserId();

                    ArrayList<MsgFile> med = MsgFile.findByMsgIds(context, appId ,array,userId);
                    // The map is rebuilt only when the lookup returns files; otherwise the
                    // previous map is kept.
                    if (med != null && !med.isEmpty())
                    {
                        if (mediaByMsgId == null)
                        {
                            mediaByMsgId = new HashMap<String, ArrayList<MsgFile>>();
                        } else
                        {
                            mediaByMsgId.clear();
                        }

                        for (MsgFile m : med)
                        {
                            String parentId = m.getMsgId();
                            if (!mediaByMsgId.containsKey(parentId))
                            {
                                ArrayList<MsgFile> newList = new ArrayList<MsgFile>();
                                newList.add(m);
                                mediaByMsgId.put(parentId, newList);
                            } else
                            {
                                ArrayList<MsgFile> list = mediaByMsgId.get(parentId);
                                // contains uses MsgFile equality, so a file returned twice for the
                                // same message is stored once.
                                if (!list.contains(m))
                                {
                                    list.add(m);
                                }
                            }
                        }

                        med.clear();
                    }
                }

                // The cursor is rewound because the walk left it after the last row, and the
                // adapter expects it at the start.
                data.moveToFirst();
            }
        }

        // These are stored before super.onCursorLoaded so that anything the parent triggers sees
        // the new paging values.
        loadedCount = total;
        lastCreateTime = lastTime;

        super.onCursorLoaded(loader, data);

        // Removing before posting means a burst of loads runs initLoader once, 500 ms after the
        // last one.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 500L);

        // A forced recount happens when more rows were loaded than the cached total.
        updateCountTitle((total > totalCount));

        if (hasFooter())
        {
            stopRefreshing();
            WidgetEnvironment env = getHost();
            AppMsg account = env.getAccount();

            if (account != null)
            {
                // No more pages when the account's child count is at most the loaded rows. Within
                // 40 of it, active children are counted in the database and compared. Example: 50
                // children with 20 loaded gives a gap of 30, so the count runs and a result of 50
                // ends paging; a gap of 45 skips the query.
                int accountChildren = account.getChildCount();
                if (accountChildren <= total)
                {
                    showNoMore();
                } else if (accountChildren - total < 40)
                {
                    int validChildren = AppMsg.countActiveChildren(env.getContext(), env.getMsgId(), env.getAppId(),UserInfo.getInstance().getUserId());

                    if (accountChildren <= validChildren)
                    {
                        showNoMore();
                    }
                }
            }
        }
    }

    /**
     * Only status id 0 from this fragment's own sender shows the fetch-success message with the
     * section title.
     */
    @Override
    public final void onStatus(MessageSender sender, int id, String msgId, Intent data)
    {
        if (sender == this.sender && id == 0)
        {
            WidgetEnvironment env = getHost();
            String message = env.getContext().getString(R.string.widget_reply_list_fetch_successful, title);

            WidgetHelper.showMessageIfActive(env, message);
        }
    }

    /**
     * Event 1002 hides the footer, 1003 shows it again, and 1036 shows it and posts
     * ActionCheckRunnable after 200 ms. Both restores apply only when footerVisible says the
     * footer belongs on screen.
     */
    @Override
    protected final void onChildEvent(Widget child, int event, Object args)
    {
        super.onChildEvent(child, event, args);
        if (event == 1002)
        {
            if (footer != null)
            {
                footer.setVisibility(View.GONE);
            }
        } else if (event == 1003)
        {
            if (footer != null && footerVisible)
            {
                footer.setVisibility(View.VISIBLE);
            }
        } else if (event == 1036)
        {
            if (footer != null && footerVisible)
            {
                footer.setVisibility(View.VISIBLE);
                footer.postDelayed(new ActionCheckRunnable(this), 200);
            }
        }
    }

    /**
     * Copies the input text into the state's message content. On finish the text is trimmed, and
     * an empty result fails with widget_text_empty unless the send was a media or location one.
     * Without a footer nothing is written and the method returns true.
     */
    @Override
    protected boolean submitData(WidgetState state, boolean finish)
    {
        if (footer != null)
        {
            ImEditText inputView = footer.getInputView();
            String editable  = inputView.getText().toString();
            MqttMessage message = state.getMessageContent();
            if (finish)
            {
                editable = editable.trim();
                if (StringUtil.isEmpty(editable))
                {
                    if (!manualSend)
                    {
                        WidgetHelper.showMessageRes(getHost(), R.string.widget_text_empty);
                        return false;
                    }
                }
            }

            message.setContent(editable);
        }

        return true;
    }

    public final void togglePlay()
    {
        if (!playing)
        {
            setFooterVisible(true);
        } else
        {
            setFooterVisible(false);
        }
    }

    /**
     * Fetches with start id "0" and no modify-time cut-off.
     */
    protected final boolean sendPlainReply()
    {
        return sendRequest("0", null);
    }

    protected boolean shouldAutoFetch()
    {
        return true;
    }

    /**
     * Drops the per-view state before the widget starts: it cancels pending handler work, clears
     * reply ids, destroys the sender, drops the media map, stops playback and unregisters progress
     * listeners, so that a restart begins fresh.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if (handler != null)
        {
            handler.removeMessages(MSG_REFRESH);
            handler.removeMessages(MSG_SYNCVISIBLE);
        }

        if (msgIds != null)
        {
            msgIds.clear();
        }

        if (sender != null)
        {
            sender.destroy();
            sender = null;
        }

        if (mediaByMsgId != null)
        {
            mediaByMsgId.clear();
            mediaByMsgId = null;
        }

        resetPlayState();
        dismissPlayer();

        if (progressBars != null)
        {
            // References whose views have been collected return null and are skipped, since there
            // is nothing left to unregister.
            for (WeakReference<ProgressBarView> progressBar : progressBars)
            {
                ProgressBarView view = progressBar.get();
                if (view != null)
                {
                    MForceApp.removeProgressListener(view);
                }
            }

            progressBars.clear();
            progressBars = null;
        }

        if (progressTexts != null)
        {
            for (WeakReference<ProgressTextView> progressText : progressTexts)
            {
                ProgressTextView view = progressText.get();
                if (view != null)
                {
                    MForceApp.removeProgressListener(view);
                }
            }

            progressTexts.clear();
            progressTexts = null;
        }
    }

    @Override
    protected void initHeaders(ViewGroup container)
    {
        super.initHeaders(container);

        ViewGroup parent = getListContainer();

        LayoutInflater inflater = getHost().getInflater();
        // The parent is passed only for layout params; attachToRoot is false because addHeaderItem
        // adds the view as a list header.
        View header = inflater.inflate(R.layout.widget_reply_list_header, parent, false);
        titleView = (TextView) header.findViewById(R.id.section_title);

        addHeaderItem(header);

    }

    @Override
    public final void sendAudioFile(String path, int voiceLength)
    {
        // Media type 1 makes sendFile store voiceLength as the media size.
        sendFile(path, 1 ,voiceLength);
    }

    /**
     * Shared marker for an unknown timestamp, used by cachedReadTime and for a missing account in
     * updateFooterVisibility.
     */
    private static final int UNKNOWN_TIME = -1;

    /**
     * Sends the copied message content as a reply. manualSend is cleared first, so submitData
     * rejects empty text on finish.
     */
    @Override
    public void addFooterItem(View footer)
    {
        manualSend    = false;
        WidgetEnvironment env = getHost();
        if (env.setLoading(true))
        {
            MqttMessage reply = newReplyMessage();
            sendReply(reply);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.url_item:
                // The link is carried in the view's tag; a row without one does nothing.
                String url = (String) v.getTag();
                if (url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // Starting the view activity can throw, for example when no app handles the
                    // URL, and that failure is only printed.
                    try {
                        WidgetHelper.startIntentFromWidget(getHost(), i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Fills a next-page fetch from the child returned by AppMsg.findFirstNonSystemChild: its id,
     * and its create time formatted as text when that time is positive. The type code is set even
     * when no child is found.
     */
    @Override
    protected final void fillNextPageTime(MqttMessage fetch) {
        WidgetEnvironment env    = getHost();

        AppMsg history = AppMsg.findFirstNonSystemChild(env.getContext(),env.getAppId(),env.getMsgId(),UserInfo.getInstance().getUserId());
        if (history != null)
        {
            fetch.setId(history.getMsgId());
            long createTime = history.getCreateTimestamp();
            if (createTime > 0)
            {
                Date createDate = new Date(createTime);

                fetch.setLastModifyTime(TimeFormatUtil.formatFullTime(createDate));
            }
        }

        fetch.setType("3009");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int flags = getMenuFlags();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        ListView listView = (ListView) getListContainer();
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        if (cursor != null) {
            ReplyItemAdapter helper = getDataHelper();
            boolean hasItems = false;
            // Copy is offered only for rows whose subtitle is empty; the text comes from the row
            // view's text_to_copy tag, not from the cursor.
            if (((flags & 1) != 0) && StringUtil.isEmpty(helper.getSubtitle(cursor))) {
                CharSequence text = (CharSequence) info.targetView.getTag(R.id.text_to_copy);
                menu.add(0, MENU_COPY, 0, R.string.copy).setIntent(
                        new Intent().putExtra("copy_text", text)).setOnMenuItemClickListener(this);
                hasItems = true;
            }

            if ((flags & 2) != 0) {
                int status = cursor.getInt(5);
                boolean canDelete = false;
                // Status -12 and -13 block delete and -14 allows it. Any other status allows
                // delete when column 8 (the sender) equals the viewer, or when UserManager counts
                // the viewer as a company user.
                if (status == -12 || status == -13) {
                    canDelete = false;
                } else if (status == -14) {
                    canDelete = true;
                } else {

                    Context context = getHost().getContext();

                    String viewerId = UserInfo.getInstance().getUserId();
                    canDelete = StringUtil.equalsNonNull(cursor.getString(8), viewerId);


                    if (!canDelete)
                    {
                        canDelete = UserManager.isCompanyUser(context, viewerId);
                    }
                }

                if (canDelete) {
                    String msgId = cursor.getString(1);
                    menu.add(0, MENU_DELETE, 1, R.string.delete)
                            .setIntent(new Intent().putExtra("delete_msg_id", msgId))
                            .setOnMenuItemClickListener(this);
                    hasItems = true;
                }
            }

            // The header title is added only when at least one item was, so an empty menu stays
            // empty.
            if (hasItems) {
                menu.setHeaderTitle(R.string.tip);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(pos);
        if (cursor != null) {
            WidgetEnvironment env = getHost();
            Context context = env.getContext();
            // Media opening needs ready storage and a loaded media map; without either the click
            // goes straight to the parent handler.
            if (NetworkUtils2.isStorageReady(context) && mediaByMsgId != null && !mediaByMsgId.isEmpty()) {
                String msgId = cursor.getString(1);
                int status = cursor.getInt(5);
                // When handleNotEditable takes the click, the method returns before the parent
                // handler runs.
                if (handleNotEditable(msgId, status)) {
                    return;
                }

                ArrayList<MsgFile> medias = mediaByMsgId.get(msgId);
                if (medias != null && !medias.isEmpty()) {
                    // Only the first attached file is opened: type 0 opens the app's image viewer
                    // with saving enabled, type 3 opens it through FileOpener, and other types
                    // fall through to the parent click.
                    MsgFile media = medias.get(0);
                    if (media != null) {
                        switch (media.getType()) {
                            case 0:
                                WidgetHelper.startIntentFromWidget(env,
                                        ViewImages.setTitleBarStrategy(ViewImages.enableSave(
                                                ViewImages.createAppImagesIntent(context, env.getAppId(), msgId, media.getId())), 9));

                                break;

                            case 3:
                                FileOpener.openFile(env, media.getUrl(), media.getFileName(), media.getMimeType(), media.getLength(), media.getLocalUri(), 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            super.onItemClick(parent, view, pos, id);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case MENU_COPY: {
                // The text and message id travel in each item's intent extras, which
                // onCreateContextMenu filled in.
                Intent data = item.getIntent();
                CharSequence copyText = data.getCharSequenceExtra("copy_text");
                NetworkUtils2.copyToClipboard(getHost().getContext(), copyText);
                break;
            }
            case MENU_DELETE: {
                WidgetEnvironment env = getHost();
                Context context = env.getContext();
                String userId = UserInfo.getInstance().getUserId();
                Intent data = item.getIntent();
                String msgId = data.getStringExtra("delete_msg_id");
                String appId = env.getAppId();
                // The status is read again from the database, not from the cursor, because it may
                // have changed since the menu opened. 0, -12 and -13 do nothing, -14 asks for
                // confirmation and anything else sends the delete request.
                int status = AppMsg.getLocalStatus(context,appId, msgId, userId);
                if (status != 0 && status != -12 && status != -13) {
                    if (status == -14) {
                        showDeleteConfirm(appId ,msgId);
                    } else {
                        sendDeleteRequest(appId, msgId);
                    }
                }

                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled;
    }

    /**
     * Only MSG_REFRESH is handled; any other code returns false so the message is not treated as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
             case MSG_REFRESH:
            {
                initLoader();

                 handled = true;
                break;
            }
        }

        return handled;
    }

    @Override
    protected int getLayoutId() {
        // The pull layout is used only when the parent reports pull mode.
        return isPullMode()  ? R.layout.widget_reply_pull_list : R.layout.widget_reply_list;
    }


    /**
     * Sets the header to the title plus a reply count. In footer mode the database is recounted
     * only when forced or when the account's modify timestamp differs from cachedReadTime;
     * otherwise the cached totalCount is used again. Without a footer the adapter's count is used.
     * Example: a timestamp unchanged since the last call reuses totalCount, while a newer one
     * recounts and stores the result.
     */
    protected void updateCountTitle(boolean forceUpdate)
    {
        if (titleView != null)
        {
            WidgetEnvironment env = getHost();

            int totalRows = 0;
            if (hasFooter())
            {
                AppMsg account = env.getAccount();
                if (account != null)
                {
                    long replyUpdated = account.getLastModifyTimestamp();
                    if (!forceUpdate && replyUpdated == cachedReadTime)
                    {
                        totalRows = this.totalCount;
                    } else
                    {
                        cachedReadTime = replyUpdated;

                        String msgId = env.getMsgId();
                        String appId = env.getAppId();
                        String userId = UserInfo.getInstance().getUserId();
                        totalRows = AppMsg.countNotDismissedChildren(env.getContext(), msgId, appId, userId);
                        this.totalCount = totalRows;
                    }
                } else
                {
                    totalRows = this.totalCount;
                }
            } else
            {
                ListAdapter adapter = getListAdapter();
                if (adapter instanceof ReplyListAdapter2)
                {
                    totalRows = ((ReplyListAdapter2) adapter).getMessageCount();
                } else if (adapter != null)
                {
                    totalRows = adapter.getCount();
                }
            }

            String sectionTitle = env.getContext().getString(R.string.widget_reply_with_count, title, totalRows);
            titleView.setText(sectionTitle);
        }
    }

    /**
     * Fetches with start id "0" and the current time formatted as the modify-time cut-off.
     */
    protected boolean refreshReplies()
    {
        getHost().getContext();


        long lastModifyTimestamp   = System.currentTimeMillis();
        String lastModifyTime = TimeFormatUtil.formatFullTimeMillis(lastModifyTimestamp);

        return sendRequest("0", lastModifyTime);
    }

    /**
     * Refreshes footer visibility and then decides, once, whether to fetch. There is no fetch when
     * the account is missing or already carries a fetch stamp. With zero children it only stamps.
     * Otherwise it fetches when the account has more children than are valid locally, and stamps
     * when it does not. Example: 8 children with 5 valid locally triggers the fetch and its
     * message; 5 of 5 stamps instead.
     */
    @Override
    protected void deactivate()
    {
        updateFooterVisibility();

        if (shouldAutoFetch() && !fetchStarted)
        {
            fetchStarted    = true;

            boolean report  = false;

            WidgetEnvironment env = getHost();
            AppMsg account = env.getAccount();

            if (account == null)
            {
                report = false;
            }
            else
            {
                long lastFetchTimestampPut = account.getGfpr();
                if (lastFetchTimestampPut > 0)
                {
                    report = false;
                }
                else
                {
                    int accountChildren = account.getChildCount();
                    if (accountChildren <= 0)
                    {
                        if (lastFetchTimestampPut < 1)
                        {
                            saveFetchTime(account);
                        }

                        report = false;
                    }
                    else
                    {
                        String msgId = env.getMsgId();
                        String appId = env.getAppId();
                        Context context = env.getContext();
                        String userId = UserInfo.getInstance().getUserId();
                        report = (accountChildren > AppMsg.countValidChildren(context, msgId, appId, userId));

                        if (!report && lastFetchTimestampPut < 1)
                        {
                            saveFetchTime(account);
                        }
                    }
                }
            }

            if (report)
            {
                String message = getHost().getContext().getString(R.string.widget_reply_list_fetching, title);
                WidgetHelper.showMessageIfActive(getHost(), message);

                refreshReplies();
            }
        }
    }

    /**
     * Item ids for the reply context menu; onMenuItemClick dispatches on these.
     */
    private static final int   MENU_DELETE = 2;
    private static final int   MENU_COPY   = 1;
}
