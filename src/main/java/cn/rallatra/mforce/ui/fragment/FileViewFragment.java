/*
 * Shows one file, downloading it first when needed, then hands it to an external app to open.
 * Three factories set it up for a message attachment by id, a local path, or a remote URI with
 * name and length. onCreate reads the arguments and onViewCreated binds the views.
 * onActivityCreated then opens a local file directly; otherwise it takes the target path from the
 * attachment record or the cache, and skips the download when the size already matches. Progress
 * callbacks are posted to a handler that updates the views. The result in onDelayedResult finishes
 * the download and opens the file.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.ui.view.CircleProgressBar;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.ProgressListener;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.CachePaths;
import cn.rallatra.mforce.logic.SendRequest;
import cn.rallatra.mforce.logic.TransferManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.FileUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.io.File;

public final class FileViewFragment
        extends ProgressDialogFragment
        implements View.OnClickListener, ProgressListener, BooleanChecker {
    
    /**
     * Zero means no attachment record; the download then uses remoteUri and a cache path.
     */
    private long attachmentId;
    private String remoteUri;
    /**
     * Expected size in bytes. Zero means unknown, so the download is never skipped as already
     * complete.
     */
    private long fileLength;
    private String fileName;
    private boolean saveEnabled;
    /**
     * Target path; filled from the record, or from a cache path when the arguments give none.
     */
    private String localUri;
    /**
     * Non-null only when a record for attachmentId was found; download status updates are written
     * to it.
     */
    private MsgFile attachment;
    
    private CircleProgressBar progressBar;
    private TextView nameView;
    private TextView progressText;
    private TextView tipView;
    private TextView statusView;
    private Button actionButton;
    private AlertDialog dialog;
    
    /**
     * True once TransferManager accepted the download; isSelectable then marks the record with -1
     * when it cancels.
     */
    private boolean downloading;
    
    /**
     * Created on the first startDownload with this fragment as its callback, so its messages reach
     * handleMessage.
     */
    private Handler handler;
    /**
     * Set when opening failed and FileUtils.isDocument is true; it changes what the action button
     * does.
     */
    private boolean openInWps;

    /**
     * Adds the flag to the existing arguments, creating a bundle if none is set, and returns the
     * same fragment for chaining.
     */
    public static FileViewFragment withSaveEnabled(FileViewFragment f, boolean saveEnabled) {
        Bundle extra = f.getArguments();
        if (extra == null) {
            extra = new Bundle();
            f.setArguments(extra);
        }
        extra.putBoolean("save_enabled", saveEnabled);
        return f;
    }
    
    public static FileViewFragment newInstanceForRemote(String remoteUri, long attachmentId) {
        Bundle args = new Bundle();
        args.putString("remote_uri", remoteUri);
        args.putLong("attachment_id", attachmentId);
        FileViewFragment f = new FileViewFragment();
        f.setArguments(args);
        return f;
    }
    
    /**
     * A local path makes onActivityCreated open the file without any download.
     */
    public static FileViewFragment newInstanceForLocal(String localUri, String name) {
        Bundle args = new Bundle();
        args.putString("localUri", localUri);
        args.putString("name", name);
        FileViewFragment f = new FileViewFragment();
        f.setArguments(args);
        return f;
    }
    
    /**
     * Without an attachment id, the file is saved to a cache path derived from remoteUri.
     */
    public static FileViewFragment newInstanceForRemoteNamed(String remoteUri, String name, long length) {
        Bundle args = new Bundle();
        args.putString("remote_uri", remoteUri);
        args.putString("name", name);
        args.putLong("length", length);
        FileViewFragment f = new FileViewFragment();
        f.setArguments(args);
        return f;
    }
    
    private void setProgress(int progress) {
        // Progress can arrive after the fragment is detached, so views are touched only while it
        // is added.
        if (this.isAdded()) {
            progressBar.setProgress(progress);
            progressText.setText(getString(R.string.percent_fmt, progress));
        }
    }
    
    final void startDownload() {
        // Created before the transfer starts because onProgress posts to it.
        if (handler == null) {
            handler = new Handler(this);
        }
        TransferManager mgr = TransferManager.getInstance(getActivity().getApplicationContext());
        // An attachment passes its id so the transfer is tied to its record; any other file uses
        // id 0.
        boolean start = (attachment != null) ?
                mgr.startDownload(remoteUri, localUri, attachmentId, fileLength, UserInfo.getInstance().getUserId(), this, new WeakResultCallback(this)) :
                mgr.startDownload(remoteUri, localUri, 0L, fileLength, UserInfo.getInstance().getUserId(), this, new WeakResultCallback(this));
        // startDownload's result says whether the transfer began: the record gets 1 if it did and
        // -1 if not, and the status text shows loading or failed.
        downloading = start;
        if (attachment != null) {
            MsgFile.updateLocalStatus(getActivity(), attachmentId, localUri,
                    start ? 1 : -1);
        }
        setStatusText(start ? 1 : 0);
    }

    private void openDownloadedFile() {
        File file = new File(localUri);
        String name = fileName;
        String mimeType = FileUtils.getMimeType(name);
        // If opening works the viewer closes; if not it stays and shows a tip and an action
        // button.
        if (!FileUtils.openFileWithType(getActivity(), file, mimeType, false)) {
            getActivity();
            // For documents the button leads to a download page; for other types it offers opening
            // with other apps.
            openInWps = FileUtils.isDocument(name);
            if (openInWps) {
                tipView.setText(R.string.view_file_wps_not_installed);
                tipView.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.view_file_action_download_wps);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                tipView.setText(R.string.view_file_cant_open);
                tipView.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.view_file_action_open_by_other_apps);
                actionButton.setVisibility(View.VISIBLE);
            }
        } else {
            closeSelf();
        }
    }
    
    /**
     * Used both after a finished transfer and when the file on disk was already complete.
     */
    private void onDownloadComplete() {
        setProgress(100);
        setStatusText(2);
        openDownloadedFile();
    }

    /**
     * 1 shows loading, 2 shows done and any other value shows failed.
     */
    private void setStatusText(int status) {
        int strId;
        switch (status) {
            case 1:
                strId = R.string.view_file_loading;
                break;
            case 2:
                strId = R.string.view_file_load_done;
                break;
            default:
                strId = R.string.view_file_load_failed;
                break;
        }
        statusView.setText(strId);
    }
    
    @Override
    public final void onProgress(long transfered, int speed, long total) {
        // A total of zero or less would divide by zero, so such callbacks are dropped. Example:
        // 512 of 2048 bytes posts 25, and posting moves the view update onto the handler's thread.
        if (this.isAdded() && total > 0) {
            // The product is computed as a long before the cast, so large byte counts do not
            // overflow int.
            handler.obtainMessage(1, (int) (transfered * 100 / total), 0).sendToTarget();
        }
    }
    
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        
        // Request 257 with status 2 finishes the download and returns the file path to the target
        // fragment in the "localUri" extra; any other status shows the failed text.
        if (this.isAdded()) {
            Request r = result.getRequest();
            switch (r.getId()) {
                case 257: {
                    if (2 == result.getStatus()) {
                        onDownloadComplete();
                        Intent data = new Intent();
                        data.putExtra("localUri", ((SendRequest) r.getData()).getFilePath());
                        setResultToTarget(data);
                    } else {
                        setStatusText(0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final boolean isSelectable() {
        // Cancels the transfer for remoteUri, and sets the attachment record to -1 only if a
        // download had begun. Always returns false.
        if (!StringUtil.isEmpty(remoteUri)) {
            TransferManager mgr = TransferManager.getInstance(getActivity().getApplicationContext());
            mgr.cancel(remoteUri);
            if (attachment != null) {
                if (downloading) {
                    MsgFile.updateStatusIf(getActivity(), attachmentId, -1);
                }
            }
        }
        return false;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // arg1 carries the percentage computed in onProgress.
            case 1: {
                setProgress(msg.arg1);
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A local file skips all download logic; a missing, directory or unreadable path closes
        // the viewer with a toast.
        if (!StringUtil.isEmpty(localUri)) {
            File file = new File(localUri);
            if (!(file.exists() && !file.isDirectory() && file.canRead())) {
                showLongToast(R.string.file_not_found);
                closeSelf();
            } else {
                if (StringUtil.isEmpty(fileName)) {
                    fileName = file.getName();
                }
                nameView.setText((fileName != null) ? fileName : "");
                setProgress(100);
                setStatusText(2);
                openDownloadedFile();
            }
            return;
        }
        
        MsgFile file = null;
        // The record overrides any name, length and path from the arguments; if no record exists,
        // the viewer closes.
        if (attachmentId != 0) {
            file = MsgFile.findById(getActivity(), attachmentId);
            if (file == null) {
                closeSelf();
                return;
            } else {
                fileName = file.getFileName();
                fileLength = file.getLength();
                localUri = file.getLocalUri();
            }
        }
        
        attachment = file;
        String uri = null;
        // With no stored path, an attachment gets a new attachment path and any other remote file
        // gets a path derived from remoteUri.
        if (StringUtil.isEmpty(localUri)) {
            if (file != null) {
                file.getFileName();
                UserInfo.getInstance().getUserId();
                uri = CachePaths.newAttachmentPath();
            } else {
                UserInfo.getInstance().getUserId();
                uri = CachePaths.cachePathFor(remoteUri);
            }
            localUri = uri;
        }
        File afile = new File(localUri);
        
        boolean download = true;
        // File.length() is 0 for a missing file, so the download is skipped only when a known
        // length matches. Example: fileLength 2048 with 2048 bytes on disk skips it; 1024 bytes
        // downloads and first shows 50%.
        if (fileLength != 0 && fileLength == afile.length()) {
            download = false;
        }
        // A file longer than expected is deleted and downloaded again.
        if (fileLength > 0 && afile.length() > fileLength) {
            afile.delete();
        }
        
        // A complete file whose record status is not yet 100 has it set to 100.
        if (!download && file != null && file.getStatus() != 100) {
            MsgFile.updateStatus(getActivity(), attachmentId, 100);
        }
        
        nameView.setText((fileName != null) ? fileName : "");
        if (download) {
            // When isWifiConnected is false and the length is not negative, a dialog shows the
            // size first. OK starts the download; Cancel or back leaves.
            if (!NetworkUtils2.isWifiConnected(getActivity()) && fileLength >= 0) {
                dialog = UiUtils.createDialog(getActivity());
                dialog.setTitle(R.string.tip);
                String tip = getString(R.string.view_file_download_runoff_alert,
                        NetworkUtils2.formatFileSize(fileLength));
                dialog.setMessage(tip);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new FileViewCancelListener(this));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ok), new FileViewRetryListener(this));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), new FileViewDismissListener(this));
                dialog.show();
            } else {
                startDownload();
            }
            // Shows how much of a partial file is already on disk; skipped when the length is
            // unknown, which avoids dividing by zero.
            if (fileLength > 0) {
                setProgress((int) (afile.length() * 100 / fileLength));
            }
        } else {
            onDownloadComplete();
        }
    }

    @Override
    public final void onClick(View v) {
        Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.title_left_btn: {
                activity.onBackPressed();
                break;
            }
            case R.id.button: {
                // Reached after opening failed. Documents open a download page in a browser and go
                // back; other files are offered to any app with type "*".
                if (openInWps) {
                    // download wps
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mo.wps.cn/")));
                    activity.onBackPressed();
                } else {
                    FileUtils.openFileWithType(activity, new File(localUri), "*", false);
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without mounted external storage the viewer closes at once and reads no arguments.
        if (!FileUtil.isSdCardMounted()) {
            closeSelf();
            return;
        }
        
        Bundle args = getArguments();
        if (args != null) {
            remoteUri = args.getString("remote_uri");
            attachmentId = args.getLong("attachment_id", 0);
            fileName = args.getString("name");
            fileLength = args.getLong("length", 0);
            saveEnabled = args.getBoolean("save_enabled", false);
            localUri = args.getString("localUri");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_file, container, false);
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The size confirmation dialog is dismissed along with the view so that it does not
        // outlive it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        UiUtils.setBackgroundResKeepPadding(view.findViewById(R.id.title_bar),
                R.drawable.transparent);
        
        UiUtils.setupTitleLeftBack(view, this)
            .setText(R.string.cancel);
        
        // These views are used by onActivityCreated, which runs after this method.
        progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
        nameView = (TextView) view.findViewById(R.id.name);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        statusView = (TextView) view.findViewById(R.id.status);
        actionButton = (Button) view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);
        tipView = (TextView) view.findViewById(R.id.tip);
    }
}
