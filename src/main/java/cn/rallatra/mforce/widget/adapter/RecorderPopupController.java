/*
 * Drives the voice-recording popup of a MultiMediaWidget. The first click on the anchor builds the
 * popup views and an AudioRecorder wired to this object for volume, progress, finish and failure
 * callbacks. Each click, when external storage is mounted, then shows the popup and starts
 * recording. The close and commit buttons stop the recorder through resetRecorder, which sets the
 * recording flag that onRecordFinished reads to add the file to the owner's media grid or delete
 * it. A zero-status progress event and failures are relayed through a Handler, so the reset and
 * the error dialog run on the handler's thread.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.popupmenu.PopupMenu;
import cn.rallatra.mforce.widget.common.recorder.AudioRecorder;
import cn.rallatra.mforce.widget.common.recorder.RecordFailListener;
import cn.rallatra.mforce.widget.common.recorder.RecordFinishListener;
import cn.rallatra.mforce.widget.common.recorder.RecordProgressListener;
import cn.rallatra.mforce.widget.common.recorder.RecorderProgressBar;
import cn.rallatra.mforce.widget.common.recorder.RecorderTime;
import cn.rallatra.mforce.widget.common.recorder.VolumeListener;
import cn.soldalix.mforce.R;

import java.io.File;

final class RecorderPopupController implements Handler.Callback, View.OnClickListener, VolumeListener,
        RecordFinishListener, RecordFailListener, RecordProgressListener {
    final MultiMediaWidget owner;
    private ImageView closeButton;
    private Button commitButton;
    private RecorderTime timeView;
    private PopupMenu popupMenu;
    private AudioRecorder recorder;
    /**
     * Decides what happens to the finished file: true keeps it as an audio item, false deletes it.
     */
    private boolean recording;
    private Handler handler;
    private View popupView;
    private boolean popupShown;
    private View anchorView;
    private RecorderProgressBar progressBar;

    public RecorderPopupController(MultiMediaWidget owner, View anchorView) {
        this.owner = owner;
        this.popupShown = false;
        this.recording = false;
        // A Handler built without a Looper argument binds to the thread creating this controller,
        // and handleMessage then runs on that thread.
        this.handler = new Handler(this);
        this.anchorView = anchorView;
    }

    private void resetRecorder(boolean isCommit) {
        // The flag is set before stop() so that a finish callback following the stop already knows
        // whether to keep the file.
        recording = isCommit;
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        if (recorder != null) {
            recorder.stop();
        }

        // Uses timeView, which exists only after the first click has built the popup; all callers
        // run after that point.
        timeView.setText(R.string.time_zero);
    }

    @Override
    public final void onRecordFailed() {
        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public final void onVolumeChanged(int value) {
        if (progressBar != null) {
            progressBar.setVolumeLevel(value);
        }
    }

    @Override
    public final void onProgress(long time, int level, int status) {
        // A status of 0 posts message 0 and resets the time display to zero; message 0 commits the
        // recording as the commit button would. Any other status just shows the elapsed time.
        if (status == 0) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            timeView.updateTime(0);
        } else {
            timeView.updateTime(time);
        }
    }

    @Override
    public final void onRecordFinished(String path, int duration) {
        if (recording) {
            File srcFile = new File(path);
            owner.gridAdapter.addAudioItem(srcFile.getPath(), duration, srcFile.getName(), null, null);
            owner.mediaGrid.refresh();
        } else {
            FileUtil.deleteFile(path);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                resetRecorder(true);
                return true;
            case 3: {
                Context context = owner.getHost().getContext();
                resetRecorder(false);
                popupMenu.dismiss();

                String content;
                // One device brand gets a permission message that includes the app name; every
                // other brand gets the generic text.
                if ("meizu".equalsIgnoreCase(Build.BRAND)) {
                    content = context.getString(R.string.recoder_error_permission_meizu_content,
                            context.getString(R.string.app_name));
                } else {
                    content = context.getString(R.string.recoder_error_permission_content);
                }

                AlertDialog dialog = UiUtils.createAlertDialogBuilder(context).setTitle(context
                        .getString(R.string.recoder_error_permission_title)).setMessage(content)
                        .setPositiveButton(context.getString(R.string.recoder_error_permission_ok),
                                new DialogClickListener(this))
                        .create();
                // Back presses and outside touches do not cancel the dialog; closing is left to
                // its positive button and the dismiss listener.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogDismissListener(this));
                dialog.show();
            }
        }

        return false;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_recorder_close:
                resetRecorder(false);
                break;
            case R.id.btn_recorder_commit:
                resetRecorder(true);
                break;
            default:
                // Without mounted external storage a click does nothing.
                if (FileUtil.isSdCardMounted()) {
                    if (!popupShown) {
                        popupShown = true;
                        Context context = anchorView.getContext();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        popupView = inflater.inflate(R.layout.popup_recorder_show_time, null);
                        RelativeLayout relativeLayout = (RelativeLayout) popupView
                                .findViewById(R.id.relative_pup);
                        closeButton = (ImageView) popupView.findViewById(R.id.img_recorder_close);
                        commitButton = (Button) popupView.findViewById(R.id.btn_recorder_commit);
                        timeView = (RecorderTime) popupView.findViewById(R.id.txt_recorder_time);
                        progressBar = (RecorderProgressBar) popupView
                                .findViewById(R.id.progress_recorder_show_time);
                        // mutate() gives these views their own drawable instances, so the alpha
                        // changes below do not alter other views sharing the same background
                        // resource; alpha 160 and 210 are out of 255.
                        popupView.setBackgroundDrawable(popupView.getBackground().mutate());
                        relativeLayout
                                .setBackgroundDrawable(relativeLayout.getBackground().mutate());
                        popupView.getBackground().setAlpha(160);
                        relativeLayout.getBackground().setAlpha(210);
                        timeView.setText(R.string.time_zero);
                        popupMenu = new PopupMenu(context, popupView, anchorView);
                        popupMenu.setFullScreen();
                        recorder = new AudioRecorder(this, this);
                        recorder.resetLimits();
                        recorder.setProgressListener(this);
                        closeButton.setOnClickListener(this);
                        commitButton.setOnClickListener(this);
                        recorder.setFailListener(this);
                    }

                    UiUtil.hideSoftInput(anchorView.getContext(), view);
                    popupMenu.disableBackground();
                    popupMenu.showAtPosition(Gravity.CENTER);
                    recorder.start();
                    // Dropping all pending messages keeps a commit or failure queued from an
                    // earlier session from resetting the recording just started.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }
}
