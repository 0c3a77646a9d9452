/*
 * Message screen for one parent id. It lists message summaries loaded through the base list
 * fragment, maps each message id to its attachments, and sends text, location, voice, image and
 * file messages from the footer. Every send builds a MessageInfo with startLoader, fills its show
 * type and JSON content, saves it through MsgInfoManager, then calls ServiceCalls.hasData and
 * stores a false status if that throws. Media picking goes through startActivityForResult with
 * request codes 3002, 3003, 3021 and 3038, handled in onActivityResult. Voice playback state is
 * shared with ImageClickListener and MediaCompletionListener, and an options dialog serves
 * messages whose level is -14.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.rallatra.data.Result;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.data.Audio;
import cn.rallatra.mforce.extend.school.data.FileInfo;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.data.MessageInfo;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.MsgInfoManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.db.MsgExtra;
import cn.rallatra.mforce.logic.db.MsgSummary;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.adapter.MessageListAdapter;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.FooterSendListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVisibilityListener;
import cn.rallatra.mforce.widget.common.imfooter.FooterVoiceListener;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.soldalix.mforce.R;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MessageInputFragment extends SchoolListFragment
        implements AbsListView.OnScrollListener, DialogItemListener,
        BooleanChecker, FooterSendListener, FooterVisibilityListener, FooterVoiceListener {

    /**
     * Tag used only for the error logs written when a send or retry throws.
     */
    private static final String TAG = "AppInfoDetailFragment";

    /**
     * Taken from the "parent_id" argument; it scopes the sort lookup and new messages, the reload
     * check in handleMessage and the install-mode result.
     */
    private String parentId;

    private String title3;

    /**
     * When set, the footer view is hidden after base setup, so the user cannot type or record.
     */
    private boolean replyDisabled;

    /**
     * Read only when the arguments contain "install_mode"; otherwise it and installed stay false.
     */
    private boolean installMode;

    /**
     * Passed to the adapter's show flag on each load, and inverted in the result returned by
     * onAppItemAction.
     */
    private boolean installed;

    private Footer footer;

    /**
     * Built once by showOptionsDialog and reused; dismissed and dropped in onDestroyView.
     */
    private Dialog optionsDialog;

    /**
     * Builder of the options dialog; onDialogItemClick compares the sender to it by identity so
     * only this dialog's picks are handled.
     */
    private OptionsDialogBuilder optionsMenu;

    /**
     * Kept so onActivityResult can pass the same picker or camera intent to
     * FilePathUtil.getFilePath for codes 3002 and 3003.
     */
    private Intent mediaIntent;

    /**
     * Set true before a location message is sent and reset to false at the start of onSendClick.
     */
    private boolean sendingLocation;

    /**
     * Message id to its attachments, rebuilt in onLoadFinished only when attachments are found;
     * null before that and after onDestroyView. ImageClickListener, onItemClick and the adapter
     * all read it.
     */
    HashMap<String, ArrayList<MsgAttachment>> itemsByKey;

    /**
     * Previous scroll state, so the keyboard is hidden only on the change into touch scrolling.
     */
    private int scrollState;

    /**
     * Created lazily on the first playback, with the application context and a
     * MediaCompletionListener bound to this fragment.
     */
    private AvatarLoader musicPlayer;

    private ImageCache musicPlayerCache;

    /**
     * 播放状态标识
     */
    boolean playing;

    /**
     * 当前播放的声音的媒体文件source
     */
    String playingKey;

    /**
     * 当前播放的声音的图片控件
     */
    MusicPlayerImageView voiceView;

    /**
     * 当前播放的声音的文件路径
     */
    String voicePath;

    /**
     * 点选处理状态失败的消息
     */
    private String optionTarget;

    /**
     * 创建实例。
     *
     * @return 实例
     */
    public static MessageInputFragment newInstance(Bundle arguments) {
        final MessageInputFragment instance = new MessageInputFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Stores the two keys onActivityCreated reads; without "install_mode" the fragment stays out
     * of install mode.
     */
    public static MessageInputFragment newInstanceWithParent(String parent_id, String title) {
        final Bundle arguments = new Bundle();
        arguments.putString("parent_id", parent_id);
        arguments.putString("title", title);
        final MessageInputFragment instance = new MessageInputFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * 发送消息
     *
     * @param info 初始化完成的消息
     */
    private void sendMessage(MessageInfo info) {
        // The application context is used so the manager is not tied to this activity.
        final MsgInfoManager msgInfoManager = MsgInfoManager.getInstance(getActivity().getApplicationContext());
        // -----保存消息
        final String requestId = msgInfoManager.saveMessage(info);
        // -----发送消息
        if (requestId != null) {
            // A null id from saveMessage skips the service call and leaves the input text as it
            // was.
            try {
                // If the call throws, the error is logged and the saved message's status is
                // updated with false for the current user.
                ServiceCalls.hasData(requestId);
            } catch (Exception e) {
                AppLogger.logError(TAG, "sendMessage error.", e);
                msgInfoManager.updateMessageStatus(requestId, currentUserName(), false);
            }
            // Every saved message clears the input, including voice, image, file and location
            // sends, since they all pass through here.
            final ImEditText editText = footer.getEditText();
            editText.setText("");
            // The soft keyboard is hidden only when the footer panel is not shown.
            if (!footer.isPanelShown()) {
                final IBinder token = editText.getWindowToken();
                UiUtil.hideSoftInput(getActivity(), token);
            }
        }
    }

    /**
     * Builds a blank message first, so the sort query runs even when the file is missing; a
     * missing file sends nothing. Media type 1 is audio with a duration, 0 an image and 3 a file;
     * any other type still reaches sendMessage without a show type or content set.
     */
    private void sendFile(String filePath, int mediaType, int voiceDuration) {
        // -----创建空白消息
        final MessageInfo info = startLoader();
        final File file = new File(filePath);
        if (file.exists()) {
            // Each payload's toJson string is parsed into a JsonElement and stored as the message
            // content.
            final JsonParser parser = new JsonParser();
            switch (mediaType) {
                // 语音
                case 1: {
                    final Audio audio = new Audio();
                    audio.setName(file.getName());
                    audio.setSize(file.length());
                    audio.setTime(voiceDuration);
                    audio.setUri(filePath);
                    info.setShowType("AUDIO");
                    // 内容为声音
                    info.setContent(parser.parse(audio.toJson()));
                    break;
                }
                // 图片
                case 0: {
                    final ImageInfo image = new ImageInfo();
                    info.setShowType("IMAGE");
                    image.setUri(filePath);
                    image.setName(file.getName());
                    image.setSize(file.length());
                    // 内容为文件地址
                    info.setContent(parser.parse(image.toJson()));
                    break;
                }
                // 文件
                case 3: {
                    final FileInfo fileInfo = new FileInfo();
                    info.setShowType("FILE");
                    fileInfo.setUri(filePath);
                    fileInfo.setName(file.getName());
                    fileInfo.setSize(file.length());
                    // 内容为文件地址
                    info.setContent(parser.parse(fileInfo.toJson()));
                    break;
                }
                default:
                    break;
            }
            // -----发送消息
            sendMessage(info);
        }
    }

    /**
     * Does nothing when the state is unchanged. Starting plays voicePath into voiceView, so both
     * must be set first; stopping clears playingKey and stops the player.
     */
    private void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            if (playing) {
                final String path = voicePath;
                final MusicPlayerImageView imageView = voiceView;
                final Context applicationContext = getActivity().getApplicationContext();
                // Player and cache are created once and reused for later clips.
                if (musicPlayer == null) {
                    musicPlayerCache = new ImageCache(applicationContext);
                    musicPlayer = new AvatarLoader(applicationContext, musicPlayerCache, new MediaCompletionListener(this));
                }
                musicPlayer.play(path, imageView);
            } else {
                playingKey = null;
                stopAudio();
            }
        }
    }

    /**
     * 如果消息点选了待处理选项，显示处理选项
     *
     * @param requestId 请求ID
     * @param status    当前消息处理状态
     * @return 是否已经处理
     */
    final boolean showOptionsIfMatched(String requestId, int status) {
        // Only level -14 matches: the id becomes the dialog target, the dialog is shown, and true
        // tells the caller to skip its normal action.
        if (-14 == status) {
            optionTarget = requestId;
            showOptionsDialog();
            return true;
        }
        return false;
    }

    /**
     * 初始化消息对象
     *
     * @return 消息实例
     */
    private MessageInfo startLoader() {
        // The message id is left null for a new message.
        final MessageInfo info = new MessageInfo();
        info.setMsgId(null);
        info.setParentId(parentId);
        // The sort is one past the highest stored sort for this parent and user; for example a
        // maximum of 7 gives 8.
        info.setSort(MsgSummary.getMaxSort(getActivity(), parentId, currentUserName()) + 1);
        // -----用户信息
        final Publisher pub = new Publisher();
        final ContactRecord me = ContactRecord.findByUserId(getActivity(),
                UserInfo.getInstance().getUserId());
        // If the user's own contact record is absent, no title, publisher id or avatar is set.
        if (me != null) {
            info.setTitle(me.getName());
            pub.setId(UserInfo.getInstance().getUserId());
            pub.setAvatar(me.getAvatar());
            pub.setType(String.valueOf(me.getType()));
        }
        // This runs after the contact branch, so the publisher type always ends as "1".
        pub.setType(String.valueOf(1));
        info.setPublisher(pub);
        // -----设置时间
        getActivity();
        // The shown time is the current time formatted as a full timestamp.
        info.setShowTime(TimeFormatUtil.formatFullTime(new java.util.Date()));
        return info;
    }

    /**
     * Does nothing before the first playback has created the player.
     */
    private void stopAudio() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * 恢复到播放前状态
     */
    final void resetPlaying() {
        // Clears only the flag and key without stopping the player; called on clip completion and
        // in onDestroyView.
        playing = false;
        playingKey = null;
    }

    /**
     * 显示点选处理状态失败的消息选项
     */
    private synchronized void showOptionsDialog() {
        // The dialog is built on first use; if DialogHelper.create returns null, nothing is shown
        // and the next call tries again.
        if (optionsDialog == null) {
            final OptionsDialogBuilder options = DialogHelper.create(getActivity(), this, true);
            // context 有效才进行后续操作
            if (options == null) {
                return;
            }
            optionsMenu = options;
            final Resources resources = getActivity().getResources();
            options.setTitle(resources.getString(R.string.widget_options_dialog_title));
            // Items come from a string array resource; only index 0 is acted on in
            // onDialogItemClick.
            final String[] items = resources.getStringArray(R.array.msg_info_item_list_handle_failed);
            options.addItems(items);
            DialogHelper.update(options);
            optionsDialog = optionsMenu.getDialog();
            optionsDialog.setCanceledOnTouchOutside(true);
        }
        // Guards against showing an already visible dialog again.
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    @Override
    protected final void addEmptyView(LayoutInflater inflater) {

    }

    @Override
    public final void onFooterItemClick(View view) {
        // Gallery and camera picks need network; location and file picks do not. Each request code
        // is matched in onActivityResult.
        switch (view.getId()) {
            // -----图库图片
            case R.id.im_pic_btn: {
                if (NetworkUtils2.isAvailable(getActivity())) {
                    mediaIntent = ImageUtils.createImagePickerIntent();
                    startActivityForResult(mediaIntent, 3002);
                }
                break;
            }
            // -----拍照图片
            case R.id.im_camera_btn: {
                if (NetworkUtils2.isAvailable(getActivity())) {
                    // The camera intent is stored like the gallery one, since the result path is
                    // resolved from it.
                    mediaIntent = ImageUtils.createCameraIntent(null);
                    startActivityForResult(mediaIntent, 3003);
                }
                break;
            }
            // -----位置
            case R.id.im_location_btn: {
                startActivityForResult(BaseLocation.createIntent(getActivity()),
                        3038);
                break;
            }
            case R.id.im_file_btn: {
                startActivityForResult(FileChooser.createIntent(getActivity()),
                        3021);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 处理选项选择结果
     *
     * @param which 选中的选项索引
     */
    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder sender, int which) {
        // Index 0 repeats the service call for optionTarget, logging and marking the status false
        // on failure. It returns true for index 0 even when the target is empty, and false for any
        // other index or sender.
        boolean handled = false;
        if (sender == optionsMenu) {
            switch (which) {
                // 重新发送消息
                case 0: {
                    if (!StringUtil.isEmpty(optionTarget)) {
                        final MsgInfoManager msgInfoManager = MsgInfoManager
                                .getInstance(getActivity().getApplicationContext());
                        try {
                            // optionTarget is not cleared here; it holds until the next -14
                            // selection replaces it.
                            ServiceCalls.hasData(optionTarget);
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "sendMessage error.", e);
                            msgInfoManager.updateMessageStatus(
                                    optionTarget, currentUserName(),
                                    false);
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.app_info_detail;
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
    }

    @Override
    public final void onVoiceRecorded(String voicePath, int voiceDuration) {
        // Recorded voice is sent as media type 1 with the recorder's duration.
        sendFile(voicePath, 1, voiceDuration);
    }

    @Override
    public final boolean isSelectable() {
        // True only while the footer exists and its panel is shown.
        return (footer != null) && footer.isPanelShown();
    }

    @Override
    public final void onSendClick(View view) {
        // Because the flag is reset first, input that is empty after trimming shows the toast and
        // sends nothing.
        sendingLocation = false;
        if (footer != null) {
            final ImEditText text = footer.getEditText();
            if (text != null) {
                final String content = text.getText().toString().trim();
                if (StringUtil.isEmpty(content) && !sendingLocation) {
                    showShortToast(R.string.widget_text_empty);
                } else {
                    final MessageInfo info = startLoader();
                    info.setShowType("TEXT");
                    // Text is stored as a JSON string primitive, unlike media, which is parsed
                    // from JSON.
                    info.setContent(new JsonPrimitive(content));
                    sendMessage(info);
                }
            }
        }
    }

    @Override
    protected final void onAppItemAction(View view) {
        // In install mode the back action finishes with the parent id and the inverted installed
        // flag instead of the base behaviour.
        if (installMode) {
            final Intent d = new Intent();
            d.putExtra("parent_id", parentId);
            d.putExtra("installed", !installed);
            finishWithResult(d);
        } else {
            super.onAppItemAction(view);
        }
    }

    @Override
    protected final boolean shouldShowEmptyView() {
        return false;
    }

    @Override
    public final void hideKeyboard() {
        // Requires footer, which is set in onViewCreated; it is called on each load, on touch
        // scrolling and from the back button.
        final EditText edittext = footer.getEditText();// 聊天输入框
        final Activity activity = getActivity();
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Each call flips playback: it starts when idle and stops when playing.
     */
    public final void toggleVoicePlayback() {
        if (!playing) {
            setPlaying(true);

        } else {
            setPlaying(false);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean result;
        // For what 1 with a parent id, the list is reloaded when a "2002" extra exists for this
        // parent and user; the base handler runs in every case.
        switch (msg.what) {
            case 1: {
                if (StringUtil.isEmpty(parentId)) {
                    result = super.handleMessage(msg);
                } else {
                    if (MsgExtra.existsByTypeAndParent(getActivity(),
                            "2002", parentId, UserInfo
                                    .getInstance().getUserId())) {
                        reload();
                    }
                    result = super.handleMessage(msg);
                }
                break;
            }
            default:
                result = super.handleMessage(msg);
                break;
        }
        return result;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before the base setup; the footer is hidden only after super, once
        // the view is in place.
        final Bundle arguments = getArguments();

        if (arguments != null) {
            parentId = arguments.getString("parent_id");
            title3 = arguments.getString("title");
            if (arguments.containsKey("install_mode")) {
                installMode = arguments.getBoolean("install_mode", false);
                installed = arguments.getBoolean("installed", false);
            }
            replyDisabled = arguments.getBoolean("reply_disabled", false);
            UiUtils.setTitleTextOf(getView(), title3);
        }

        super.onActivityCreated(savedInstanceState);

        if (replyDisabled) {
            View view = getView();
            view.findViewById(R.id.widget_media_keyboard).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to the base class.
        if (resultCode == Activity.RESULT_OK) {
            final FragmentActivity activity = getActivity();
            switch (requestCode) {
                // -----选取图库图片的返回
                case 3002: {
                    // Gallery and camera both resolve the path with the stored intent, import the
                    // image through ImageUtils.importImage, and send it as type 0; a missing path
                    // or file shows the failure toast.
                    final String filePath = FilePathUtil.getFilePath(activity, mediaIntent, data);
                    if (!StringUtil.isEmpty(filePath) && new File(filePath).exists()) {
                        sendFile(ImageUtils.importImage(activity, filePath),
                                0, 0);
                    } else {
                        showShortToast(R.string.action_failed);
                    }
                    break;
                }
                // -----选取拍照图片的返回
                case 3003: {
                    final String filePath = FilePathUtil.getFilePath(activity, mediaIntent, data);
                    if (!StringUtil.isEmpty(filePath) && new File(filePath).exists()) {
                        sendFile(ImageUtils.importImage(activity, filePath),
                                0, 0);
                    } else {
                        showShortToast(R.string.action_failed);
                    }
                    break;
                }
                // -----选取文件的返回
                case 3021: {
                    if (data != null) {
                        final String path = data.getStringExtra("file_path");
                        if (!StringUtil.isEmpty(path)) {
                            // A chosen file that is an image is imported and sent as type 0; any
                            // other file is sent as-is with type 3.
                            if (NetworkUtils2.isImageFile(path)) {
                                sendFile(ImageUtils.importImage(activity, path), 0,0);
                            }else {
                                sendFile(path,3,0);
                            }
                        }
                    }
                    break;
                }
                // -----选择位置成功后返回
                case 3038: {
                    String address = null;
                    if (data != null) {
                        address = data.getStringExtra("address");
                    }
                    // The address string is parsed as JSON and sent with show type "TEXT"; an
                    // empty or absent address sends nothing.
                    if (!StringUtil.isEmpty(address)) {
                        sendingLocation = true;
                        MessageInfo info = startLoader();
                        info.setShowType("TEXT");
                        info.setContent(new JsonParser().parse(address));
                        sendMessage(info);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the title back button is handled: the keyboard is hidden before back is pressed.
        switch (v.getId()) {
            case R.id.title_left_btn: {
                hideKeyboard();
                getActivity().onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onDestroyView() {
        // Cleanup after the base view teardown: the attachment map is dropped, playback is reset
        // and stopped, the dialog builder is released, the dialog is dismissed, and the observer
        // is unregistered.
        super.onDestroyView();
        if (itemsByKey != null) {
            itemsByKey.clear();
            itemsByKey = null;
        }
        resetPlaying();
        stopAudio();
        if (optionsMenu != null) {
            optionsMenu.release();
            optionsMenu = null;
        }
        if (optionsDialog != null) {
            if (optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            optionsDialog = null;
        }

        unregisterObserver();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        // Header rows are skipped by offset; for example, with 2 headers, position 1 gives -1 and
        // is ignored. Parents that are not ListViews skip the header check.
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount()) >= 0) {
            final MsgSummary info = (MsgSummary) parent.getItemAtPosition(position);
            if (info == null) {
                return;
            }
            // Level -14 opens the options dialog for this message's group id.
            final int status = info.getLevel();// 消息的处理状态
            final String requestId = info.getGroupId();
            // 待重试选项设置
            if (-14 == status) {
                optionTarget = info.getGroupId();
                showOptionsDialog();
            }
            // 待处理或者待重试，显示操作选项
            if (!showOptionsIfMatched(requestId, status) && itemsByKey != null && !itemsByKey.isEmpty()) {
                // 文件类型 0：图片 1：音频 3：文件
                ArrayList<MsgAttachment> items = itemsByKey.get(requestId);
                // Only the first attachment is used; images open the viewer and type 3 goes to
                // FileOpener, while audio and other types do nothing here.
                if (items != null && !items.isEmpty()) {
                    MsgAttachment file = items.get(0);
                    if (file != null) {
                        switch (file.getType()) {
                            case 0: {
                                ArrayList<ViewImagesFragment.Image> images = new ArrayList<>();
                                ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                                image.setRemoteUri(file.getRemoteUri());
                                image.setLocalUri(file.getLocalUri());
                                image.setId(file.getId());
                                images.add(image);
                                // Same one-image viewer as ImageClickListener, but this image is
                                // not marked saved.
                                startActivity(ViewImages.setTitleBarStrategy(ViewImages.enableSave(ViewImages.createImagesIntent(getActivity(), images, 0)),9));
                                break;
                            }
                            case 3: {
                                FileOpener.openFile(this, file.getLocalUri(), file.getRemoteUri(),file.getFileName(), file.getLength(), file.getId(), 0);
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

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, Object)
     */
    @Override
    public final void onLoadFinished(Loader loader, Object list) {
        // The loader result is cast without checks to a MsgSummary list.
        @SuppressWarnings("unchecked") List<MsgSummary> queryResult = (List<MsgSummary>) list;
        ArrayList<String> ids = null;
        if (queryResult != null && !queryResult.isEmpty()) {
            hasData = true;
            ids = new ArrayList<>();
            // BANNER rows are removed from the list before it reaches the adapter, while distinct
            // group ids are collected in their first-seen order.
            for (Iterator<MsgSummary> iterator = queryResult.iterator(); iterator.hasNext(); ) {
                MsgSummary item = iterator.next();
                if ("BANNER".equals(item.getGroupName())) {
                    iterator.remove();
                }
                String id = item.getGroupId();
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        // The first finished load triggers one extra reload; initialLoadDone then stays true.
        if (!initialLoadDone) {
            initialLoadDone = true;
            reload();
        }
        //load the attachments if any
        if (ids != null && !ids.isEmpty()) {
            String[] idArr = ids.toArray(new String[ids.size()]);
            // Attachments for all collected ids are fetched in one query for the current user.
            ArrayList<MsgAttachment> attList = MsgAttachment.queryAllByMsgIds(getActivity(), idArr, currentUserName());
            if (attList != null && !attList.isEmpty()) {
                if (itemsByKey == null) {
                    itemsByKey = new HashMap<>();
                }
                // The map is rebuilt from scratch; an attachment already in an id's list by equals
                // is not added twice. If the query finds nothing, the previous map is left as it
                // was.
                itemsByKey.clear();
                for (MsgAttachment ans : attList) {
                    if (!itemsByKey.containsKey(ans.getMsgId())) {
                        ArrayList<MsgAttachment> list2 = new ArrayList<>();
                        list2.add(ans);
                        itemsByKey.put(ans.getMsgId(), list2);
                    } else {
                        if (!itemsByKey.get(ans.getMsgId()).contains(ans)) {
                            itemsByKey.get(ans.getMsgId()).add(ans);
                        }
                    }
                }
            }
        }
        // The keyboard is hidden after every load.
        hideKeyboard();
        final MessageListAdapter adapter = getAdapter();
        if (installMode) {
            adapter.setShowFlag(installed);
        }
        // The adapter gets the map (which may be null), the filtered list and playingKey, then
        // redraws.
        adapter.setRepliesByMsgId(itemsByKey);
        adapter.setItemList(queryResult);
        adapter.setSourceId(playingKey);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onLoaderReset(Loader loader) {

    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard only when touch scrolling begins, not on each later callback of the
        // same drag.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                && (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
            hideKeyboard();
        }
        this.scrollState = scrollState;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        footer = (Footer) view.findViewById(R.id.widget_media_keyboard);
        // The footer is set to mode 3 and voice mode 1, and this fragment is registered for its
        // send, visibility and voice events.
        footer.setMode(3);
        footer.setSendListener((FooterSendListener) this);
        footer.setVisibilityListener((FooterVisibilityListener) this);
        footer.setVoiceMode(1);
        footer.setVoiceListener((FooterVoiceListener) this);
        // The adapter gets an ImageClickListener bound to this fragment, so attachment taps reach
        // the shared playback state.
        getAdapter().setFragment(new ImageClickListener(this, getActivity()));
    }

}
