/*
 * Shows the details of a new app version and drives downloading and installing its APK. Callers
 * build the launch intent with one of the two static factories. onCreate reads the update type and
 * version info, reuses an APK already on disk when its stored version code and size match, and
 * otherwise starts a download at once for forced updates. The shared static download manager
 * reports back through onProgress and onDelayedResult, which post messages to handler6. The state
 * field and the update and style methods keep the title, progress bar and buttons in step with the
 * download stage.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.data.Cancelable;
import cn.rallatra.data.ProgressListener;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.mforce.logic.ApkDownloadManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UpdateNotifier;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.io.File;

public class UpdateDetail extends MFExtendFragmentActivity implements ProgressListener {
   
    /**
     * Used both as a handler message code and as the failed value of state. The two groups of
     * constants overlap: DOWNLOAD_STATED and UPDATE_PROGRESS share the value 1, so one switch
     * could not list both.
     */
    static final int DOWNLOAD_FAILED = 2;
    
    /**
     * Message code for a progress update; arg1 carries the percent.
     */
    static final int UPDATE_PROGRESS = 1;
    
    /**
     * Message code sent when a result has error code 6; it is never stored in state.
     */
    static final int STAGE_ERROR = 4;
    
    /**
     * Values of state: not started 0, started 1, failed 2, finished 3.
     */
    static final int DOWNLOAD_STATED = 1;
    
    static final int DOWNLOAD_NOT_START = 0;
    
    static final int DOWNLOAD_FINISHED = 3;
    
    /**
     * Static, so one manager is shared by every instance of this screen and outlives each of them.
     * startDownload creates it lazily and points its listeners at the current activity.
     */
    static ApkDownloadManager downloadManager;
    
    public static final String EXTRAKEY_VERSION_INFO = "version_info";
    
    public static final String EXTRAKEY_UPDATE_TYPE = "update_type";
    
    /**
     * Current download stage, one of the DOWNLOAD_ values; written by onCreate, startDownload and
     * onDelayedResult.
     */
    int state = DOWNLOAD_NOT_START;
    
    /**
     * Values of the update_type extra. CHANGE_ACCOUNT has no factory in this class, so a caller
     * must put 2 in the extra itself.
     */
    private static final int OPTIONAL_UPDATE = 0;
    
    private static final int FORCED_UPDATE = 1;
    
    private static final int CHANGE_ACCOUNT = 2;
    
    private Button updateButton;
    
    private Button otherButton;
    
    private ProgressBar progressBar;
    
    TextView progressText;
    
    private AlertDialog cancelDialog;
    
    CheckVersionUpdateResp.VersionInfo versionInfo;
    
    /**
     * Path of the complete APK, read by installApk. It is set only when an existing file passes
     * the checks in onCreate or when a download result has status 2.
     */
    String filePath;
    
    private TextView descriptionView;
    
    TextView titleView;
    
    private int updateType = OPTIONAL_UPDATE;
    
    /**
     * Target of the messages posted by onProgress and onDelayedResult, so view updates for those
     * callbacks go through this handler.
     */
    Handler handler6 = new UpdateHandler(this);
    
    /**
     * versionInfo travels as a Serializable extra, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent createOptionalUpdateIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        return new Intent(context, UpdateDetail.class).putExtra(EXTRAKEY_VERSION_INFO, versionInfo)
                .putExtra(EXTRAKEY_UPDATE_TYPE, OPTIONAL_UPDATE);
    }
    
    /**
     * Same as the optional factory but with FORCED_UPDATE, which blocks the back key and starts
     * the download without waiting for a tap.
     */
    public static Intent createForceUpdateIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        return new Intent(context, UpdateDetail.class).putExtra(EXTRAKEY_VERSION_INFO, versionInfo)
                .putExtra(EXTRAKEY_UPDATE_TYPE, FORCED_UPDATE);
    }
    
    @Override
    protected final boolean isLoginExempt() {
        return true;
    }
    
    // No base class declares this hook (the update check runs in IndexV2), so it overrides nothing.
    protected final boolean skipUpdateCheck() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        // 强制更新时不允许返回
        if (updateType != FORCED_UPDATE) {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        // Without the type extra the flow cannot be chosen, so the activity closes before setting
        // any layout.
        if (!intent.hasExtra(EXTRAKEY_UPDATE_TYPE)) {
            finish();
            return;
        }
        
        updateType = intent.getIntExtra(EXTRAKEY_UPDATE_TYPE, OPTIONAL_UPDATE);
        // The account-change flow only shows a dialog and returns, so no layout is inflated and
        // the view fields and versionInfo stay null on this path. The negative button gets
        // ExitDialogListener and the positive one CancelDownloadListener. Touches outside the
        // dialog do not dismiss it.
        if (updateType == CHANGE_ACCOUNT) {
            if (cancelDialog == null) {
                cancelDialog = UiUtils.createDialog(this);
                cancelDialog.setCanceledOnTouchOutside(false);
            }
            cancelDialog.setTitle(R.string.download_apk_cancel_alert_title);
            cancelDialog.setMessage(getString(R.string.download_apk_cancel_alert_content));
            cancelDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.download_apk_cancel_alert_no),
                    new ExitDialogListener(this));
            cancelDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.download_apk_cancel_alert_yes),
                    new CancelDownloadListener(this));
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
            return;
        }
        
        setContentView(R.layout.force_update_layout);
        titleView = (TextView) findViewById(R.id.version_title);
        descriptionView = (TextView) findViewById(R.id.version_description);
        updateButton = (Button) findViewById(R.id.update_btn);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_txt);
        otherButton = (Button) findViewById(R.id.other_btn);
        
        // Precondition: the version_info extra is present, as both factories ensure, because
        // versionInfo is dereferenced right after.
        versionInfo = (CheckVersionUpdateResp.VersionInfo) getIntent().getSerializableExtra(EXTRAKEY_VERSION_INFO);
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A null description or version falls back to an empty string, so neither setText nor the
        // title format receives null.
        String versionDesc = versionInfo.getVersionDesc();
        descriptionView.setText(versionDesc != null ? versionDesc : "");
        String currentVersion = versionInfo.getCurrentVersion();
        titleView.setText(getString(R.string.settings_version_dialog_title,
                currentVersion != null ? currentVersion : ""));
        
        // Optional updates get a download-later button and a download button. Forced updates get
        // only a disabled install button, centred by adding CENTER_IN_PARENT to its existing
        // params. That cast requires the button's parent to be a RelativeLayout.
        if (updateType == OPTIONAL_UPDATE) {
            otherButton.setVisibility(View.VISIBLE);
            styleCancelButton(otherButton, R.string.update_detail_action_download_later);
            styleActionButton(updateButton, R.string.settings_action_download_update);
        } else {
            setupInstallButton(updateButton, false);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) updateButton.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            updateButton.setLayoutParams(lp);
        }
        
        // When offline no file check or download happens. An optional update hides the button; a
        // forced update shows the failed state so the re-download button stays available.
        if (!NetworkUtils2.isNetworkConnected(this)) {
            if (updateType == FORCED_UPDATE) {
                state = DOWNLOAD_FAILED;
                updateActionButtons(DOWNLOAD_FAILED);
                updateTitle(DOWNLOAD_FAILED);
                return;
            }
            updateButton.setVisibility(View.INVISIBLE);
            return;
        }
        
        int versionCode = versionInfo.getBuildCount();
        String versionName = versionInfo.getCurrentVersion();
        
        // The file from UpdateManager counts as complete only if three checks pass. The offered
        // build count must equal the version code saved in AppPreferences, the file must exist,
        // and its length must equal the advertised size. For example, a 5,000,000-byte offer with
        // a 4,200,000-byte file fails the size check and takes the download branch.
        File file = UpdateManager.getApkFile();
        AppPreferences appPreferences = new AppPreferences(this);
        
        // 如果存在Apk文件,且文件完整
        if (!(versionInfo.getBuildCount() != appPreferences.getVersionCodeNew() || !FileUtil.fileExists(file.getPath()) || file
                .length() != versionInfo.getFileSize())) {
            // A complete file skips the download: bar and text jump to the bar's maximum and the
            // install button becomes active. updateProgressText prints a bare percent only for
            // exactly 100, so a maximum other than 100 shows the downloading format instead.
            filePath = file.getPath();
            
            int maxProgress = progressBar.getMax();
            updateProgressBar(maxProgress);
            updateProgressText(maxProgress);
            updateActionButtons(DOWNLOAD_FINISHED);
            
            state = DOWNLOAD_FINISHED;
        } else {
            // A missing or incomplete file is downloaded at once only for forced updates; an
            // optional update waits for the download button.
            if (updateType == FORCED_UPDATE) {
                startDownload(versionInfo);
            }
        }
    }
    
    @Override
    public final void onProgress(long currOffset, int speed, long length) {
        // Float division keeps the fraction before the multiply: 512 of 2048 bytes gives 0.25 *
        // 100 = 25. A zero length gives infinity, or NaN when the offset is also 0. The int cast
        // turns these into Integer.MAX_VALUE or 0.
        int percent = (int) ((float) currOffset / length * 100);
        // Progress is posted to the handler rather than applied here, so views are touched only
        // from the handler.
        handler6.obtainMessage(UPDATE_PROGRESS, percent, 0).sendToTarget();
    }
    
    /* 启动下载，并将更新按钮禁用 */
    void startDownload(CheckVersionUpdateResp.VersionInfo versionInfo) {
        String downloadUrl = versionInfo.getDownloadUri();
        long longSize = versionInfo.getFileSize();
        String versionName = versionInfo.getCurrentVersion();
        int versionCode = versionInfo.getBuildCount();
        boolean shouldCheckMd5 = true;
        
        // When offline the manager is left alone and the screen switches to the failed state.
        if (NetworkUtils2.isNetworkConnected(this)) {
            if (downloadManager == null) {
                downloadManager = ApkDownloadManager.getInstance(getBaseContext());
            }
            // Any running download is cancelled before both listeners are switched to this
            // activity. The new download starts only after that, so its callbacks reach this
            // instance from the start.
            downloadManager.cancelDownload();
            downloadManager.setProgressListener(this);
            downloadManager.setCompleteListener(this);
            downloadManager.startDownload(downloadUrl, longSize, versionName, shouldCheckMd5);
        } else {
            state = DOWNLOAD_FAILED;
            updateActionButtons(DOWNLOAD_FAILED);
            updateTitle(DOWNLOAD_FAILED);
            return;
        }
        // These view updates run only after the start request; the offline branch above returned
        // early with the failed state.
        progressBar.setVisibility(View.VISIBLE);
        state = DOWNLOAD_STATED;
        updateActionButtons(DOWNLOAD_STATED);
        updateProgressText(0);
        updateProgressBar(0);
    }
    
    void exitUpdate() {
        UpdateNotifier.exit(this);
    }
    
    /**
     * Description：更新进度文字
     * 
     * @param progressPercent
     *            下载百分比
     */
    void updateProgressText(int progressPercent) {
        // Only exactly 100 shows the bare percent. Every other value, including values above 100,
        // uses the downloading format string with the number.
        if (progressPercent != 100) {
            progressText.setText(getString(R.string.update_detail_downloading, Integer.valueOf(progressPercent)));
        } else {
            progressText.setText(progressPercent + "%");
        }
        progressText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Description：根据下载状态更新标题
     * 
     * @param state
     *            1 正在下载，2 下载失败，3 下载完成
     */
    void updateTitle(int state) {
        // Each known stage sets its text, a left-hand icon and 5 px drawable padding. Any other
        // value, such as DOWNLOAD_NOT_START, leaves the title unchanged.
        switch (state) {
        case DOWNLOAD_STATED: // 正在下载
            titleView.setText(R.string.update_detail_title_downloading);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.update_titile_downing_ico, 0, 0, 0);
            titleView.setCompoundDrawablePadding(5);
            break;
        case DOWNLOAD_FAILED: // 下载失败
            titleView.setText(R.string.update_detail_title_download_error);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.update_titile_error_ico, 0, 0, 0);
            titleView.setCompoundDrawablePadding(5);
            break;
        case DOWNLOAD_FINISHED: // 下载完成
            titleView.setText(R.string.update_detail_title_download_ok);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.update_title_downok_ico, 0, 0, 0);
            titleView.setCompoundDrawablePadding(5);
            break;
        default:
            break;
        }
    }
    
    /**
     * Description：安装已下载的Apk
     */
    void installApk() {
        // filePath must already hold the APK path, since new File(null) throws
        // NullPointerException. FLAG_ACTIVITY_NEW_TASK starts the installer in a new task.
        Intent intent = IntentUtil.createInstallIntent(new File(filePath));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * 
     * Description：更新按钮状态显示
     * 
     * @param state
     *            1 正在下载，2 下载失败，3 下载完成
     */
    final void updateActionButtons(int state) {
        // The button is shown first in case an earlier step hid it, as the offline optional path
        // in onCreate does.
        if (updateButton.getVisibility() != View.VISIBLE) {
            updateButton.setVisibility(View.VISIBLE);
        }
        // In each known stage the second button becomes Cancel. The main button is a disabled
        // install button while downloading, a re-download button after a failure and an active
        // install button when finished.
        switch (state) {
        case DOWNLOAD_STATED: // 正在下载
            styleCancelButton(otherButton, R.string.cancel);
            setupInstallButton(updateButton, false);
            break;
        case DOWNLOAD_FAILED: // 下载失败
            styleCancelButton(otherButton, R.string.cancel);
            styleActionButton(updateButton, R.string.chat_action_re_download_attachment);
            break;
        case DOWNLOAD_FINISHED: // 下载完成
            styleCancelButton(otherButton, R.string.cancel);
            setupInstallButton(updateButton, true);
            break;
        default:
            break;
        }
    }
    
    /**
     * Description：改变按钮显示状态
     */
    private void styleActionButton(final Button btn, final int text) {
        btn.setText(text);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.btn_update1);
        // Each call sets a fresh listener, replacing any earlier one on this button.
        btn.setOnClickListener(new UpdateInstallClickListener(this));
    }
    
    /**
     * Description：改变按钮显示状态
     */
    private void styleCancelButton(final Button btn, final int text) {
        btn.setText(text);
        btn.setTextColor(0xff383735);
        btn.setBackgroundResource(R.drawable.btn_update2);
        btn.setOnClickListener(new CloseDetailListener(this));
    }
    
    private void setupInstallButton(final Button btn, boolean enabled) {
        btn.setText(R.string.update_detail_action_install);
        if (enabled) {
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundResource(R.drawable.btn_update1);
            btn.setOnClickListener(new UpdateVerifyClickListener(this));
        } else {
            btn.setTextColor(0xffa6adb1);
            btn.setBackgroundResource(R.drawable.update_btn_unclick);
            // setClickable(false) leaves any earlier listener in place. The enabled branch relies
            // on setOnClickListener making the view clickable again.
            btn.setClickable(false);
        }
    }
    
    /**
     * Description：更新进度条
     * 
     * @param progressPercent
     *            下载百分比
     */
    final void updateProgressBar(int progressPercent) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressText.setTextColor(0xff666666);
        // The value is measured against the bar's max, and ProgressBar clamps anything outside 0
        // to max.
        progressBar.setProgress(progressPercent);
    }
    
    /**
     * 处理下载请求的结果
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // Results that arrive once the activity is finishing are dropped before any view or state
        // is touched.
        if (isFinishing()) {
            return;
        }
        
        Request request = result.getRequest();
        // The cast assumes every result reaching this screen carries DefaultRequestParams.
        DefaultRequestParams requestParams = (DefaultRequestParams) request.getData();
        
        // 判断是否被取消
        Cancelable cancelable = requestParams.getResultListener();
        // A cancelled request is reported with a failure message, but state is left unchanged,
        // unlike the two failure paths below.
        if (cancelable != null && cancelable.isCancelled()) {
            handler6.sendEmptyMessage(DOWNLOAD_FAILED);
            return;
        }
        
        int status = result.getStatus();
        
        int errorCode = result.getErrorCode();
        // Error code 6 is checked before the request id, so it applies to any request and any
        // status.
        if (errorCode == 6) {
            handler6.obtainMessage(STAGE_ERROR).sendToTarget();
            state = DOWNLOAD_FAILED;
            return;
        }
        
        // Only request id 514 is handled. Any status other than 2 is a failure. Status 2 stores
        // the path from the request params and moves progress to 100, both through the handler and
        // directly, without changing state.
        switch (request.getId()) {
        case 514: // 下载Apk
            if (status != 2) {
                handler6.obtainMessage(DOWNLOAD_FAILED, 0, 0).sendToTarget();
                state = DOWNLOAD_FAILED;
            } else {
                filePath = requestParams.getFilePath();
                handler6.obtainMessage(UPDATE_PROGRESS, 100, 0).sendToTarget();
                updateProgressBar(100);
            }
            break;
        default:
            break;
        }
    }

}
