/*
 * Runs recording with an AudioRecorder from a popup shown over an anchor view, and hands the
 * finished file to a MediaListAdapter. A click on any view other than the popup's close and commit
 * buttons builds the popup and recorder on first use. It then shows the popup and starts
 * recording, provided external storage is mounted. Close and commit both stop through
 * finishRecording, which records whether to keep the file. The recorder's later onRecordFinished
 * then either deletes the file or adds it as an audio item. Progress and volume callbacks update
 * the popup, and handle 0 from the recorder ends recording as a commit.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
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
import cn.rallatra.mforce.widget.common.popupmenu.PopupMenu;
import cn.rallatra.mforce.widget.common.recorder.AudioRecorder;
import cn.rallatra.mforce.widget.common.recorder.RecordFinishListener;
import cn.rallatra.mforce.widget.common.recorder.RecordProgressListener;
import cn.rallatra.mforce.widget.common.recorder.RecorderProgressBar;
import cn.rallatra.mforce.widget.common.recorder.RecorderTime;
import cn.rallatra.mforce.widget.common.recorder.VolumeListener;
import cn.soldalix.mforce.R;

import java.io.File;

@SuppressWarnings("deprecation")
final class RecorderPopupController implements Handler.Callback, View.OnClickListener,
		VolumeListener, RecordFinishListener, RecordProgressListener{

	private MediaListAdapter recorderDemo;
	
	private ImageView cancelImageView;
	private Button submitButton;
	private RecorderTime recorderTime;
	private RecorderProgressBar recorderProgressBar;
	
	private PopupMenu popup;
	private View popupView;
	private AudioRecorder recorder;
	
    /**
     * Set once the popup and recorder are built. It is never cleared, so later clicks reuse them.
     */
    private boolean recording = false;
	/**
	 * Read by onRecordFinished, so finishRecording must set it before calling recorder.stop().
	 */
	private boolean submitOnStop = false;
	
	private View anchor;
	
	private MFEditableMediaGrid mediaGrid;
	
	/**
	 * Created with the constructing thread's Looper, so handleMessage runs on that thread.
	 */
	private Handler handler = new Handler(this);

    public RecorderPopupController(MFEditableMediaGrid mediaGrid, MediaListAdapter recorderDemo, View anchor) {
        this.anchor = anchor;
        this.mediaGrid = mediaGrid;
        this.recorderDemo = recorderDemo;
    }

	/**
	 * Called only after the popup is built, which is also when recorderTime is set. The time is
	 * reset to zero for the next recording.
	 */
	private void finishRecording(boolean submitOnStop) {
		this.submitOnStop = submitOnStop;
		if (popup != null) {
			popup.dismiss();
		}
		if (recorder != null) {
			recorder.stop();    		
		}
		recorderTime.setText(R.string.time_zero);
	}
	
	@Override
	public void onVolumeChanged(final int volumeValue) {
        // Skips updates while no popup has been built.
        if(recorderProgressBar != null) {
            recorderProgressBar.setVolumeLevel(volumeValue);
        }
	}

    @Override
    public void onProgress(long value, int max, int handle) {

        // Handle 0 posts message 0 instead of finishing here, so stopping the recorder runs from
        // the handler rather than inside its own progress callback. Meanwhile the time shows 0.
        if (handle == 0) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
            recorderTime.updateTime(0L);
        } else {
            recorderTime.updateTime(value);
        }
    }

    @Override
	public void onRecordFinished(String filePath, int duration) {
        // A close stores false, so the file is deleted. A commit or handle 0 stores true, so the
        // path, duration and file name go to addAudioItem and then the grid's remove flag is
        // cleared.
        if (!submitOnStop) {
			FileUtil.deleteFile(filePath);
		} else {
			String fileName;
			File file = new File(filePath);
			fileName = file.getName();
			recorderDemo.addAudioItem(file.getPath(), duration, fileName,
					null, null);
			mediaGrid.clearRemoveFlag();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case 0:
			finishRecording(true);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭popupWindow时触发，释放录音资源
		case R.id.img_recorder_close:
			finishRecording(false);
			break;
		// 确定并保留录音文件
		case R.id.btn_recorder_commit:
			finishRecording(true);
			break;
		default:
			// Without mounted external storage, the click does nothing.
			boolean foundSdcard = FileUtil.isSdCardMounted();
			if (foundSdcard) {
                if (!recording) {
                    recording = true;
                    Context context = anchor.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    popupView = inflater.inflate(R.layout.popup_recorder_show_time, null);
                    RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.relative_pup);
                    this.cancelImageView = (ImageView) popupView.findViewById(R.id.img_recorder_close);
                    this.submitButton = (Button) popupView.findViewById(R.id.btn_recorder_commit);
                    this.recorderTime = (RecorderTime) popupView.findViewById(R.id.txt_recorder_time);
                    this.recorderProgressBar = (RecorderProgressBar) popupView.findViewById(R.id.progress_recorder_show_time);

                    // mutate() gives these views their own drawable state, so the alpha values
                    // below (160 and 210 out of 255) do not reach other views that share the same
                    // background.
                    popupView.setBackgroundDrawable(popupView.getBackground().mutate());
                    layout.setBackgroundDrawable(layout.getBackground().mutate());
                    popupView.getBackground().setAlpha(160);
                    layout.getBackground().setAlpha(210);

                    this.recorderTime.setText(R.string.time_zero);
                    this.popup = new PopupMenu(context, popupView, anchor);
                    
                    this.popup.setFullScreen();
                    this.recorder = new AudioRecorder(this, this);
                    this.recorder.resetLimits();
                    this.recorder.setProgressListener(this);
                    this.cancelImageView.setOnClickListener(this);
                    this.submitButton.setOnClickListener(this);
                }
                // Runs on every start, including reuse of a built popup: the keyboard is hidden,
                // the popup is centered with its background disabled, and then recording starts.
                UiUtil.hideSoftInput(anchor.getContext(), v);
                popup.disableBackground();
                popup.showAtPosition(Gravity.CENTER);
                recorder.start();
            }
			break;
		}
	}
}
