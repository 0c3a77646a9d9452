/*
 * Live camera playback screen. The arguments name the node to play, and onActivityCreated checks
 * them, keeps the screen on and starts PlayStartTask on a worker thread. Worker threads and tasks
 * write shared fields (streamId, sessionId, playHandle, quality, playing, captured) and report
 * back through handler messages. handleMessage turns those messages into dialogs, labels and
 * progress changes on the main thread. onPause stops the video, and onResume restarts it at the
 * video step when a start is pending or was stopped. onDestroyView hands the stream and play
 * handles to ReleasePlayTask, and the title button opens an SD/HD menu that runs
 * QualitySwitchTask.
 */
package cn.rallatra.mforce.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.IPCameraPlayView;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;
import cn.rallatra.mforce.widget.base.popupmenu.OnPopupMenuItemClickListener;
import cn.rallatra.mforce.widget.base.popupmenu.StringPopupMenu;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 直播
 */
@SuppressLint("HandlerLeak")
public final class IPCameraPlayFragment extends DualPanelFragment implements
		Callback, OnClickListener, BooleanChecker, OnPopupMenuItemClickListener
{
	/**
	 * Handler message codes: the worker tasks post them and handleMessage dispatches on them.
	 */
	static final int EV_HIDE_PROGRESS = 5;
	static final int EV_QUALITY_CHANGED = 2;
	private static final String KEY_NODE_NAME = "node_name";
	/**
	 * Its value 3 is also passed by onResume as PlayStartTask's starting step.
	 */
	static final int EV_PLAY_TIMEOUT = 3;
	static final int EV_NORMAL_CHANGED = 0;
	/**
	 * Milliseconds after onActivityCreated before the control bar slides away.
	 */
	private static final int HIDE_CONTROLS_DELAY = 1500;
	static final int EV_PLAY_OFFLINE = 4;
	static final int EV_ERROR = 1;
	private static final String KEY_NODE_TYPE = "node_type";
	private static final String KEY_NODE_ID = "node_id";
	private static final String KEY_SERVER_ID = "server_id";
	/**
	 * Milliseconds after a successful start before EV_PLAY_TIMEOUT checks whether the fragment was
	 * paused meanwhile.
	 */
	static final long PLAY_TIMEOUT = 3000;
	/**
	 * Milliseconds PlayStartTask sleeps before taking the preview snapshot.
	 */
	static final long CAPTURE_DELAY = 4000;

	/**
	 * Created in onActivityCreated before any worker thread starts, since every task posts to it.
	 */
	Handler handler;
	private int nodeId;
	/**
	 * Set by PlayStartTask step 0 from the node info; it is the target of loginEx.
	 */
	int serverId;
	/**
	 * Login handle from PlayStartTask; 0 means not logged in, which ReleasePlayTask and the
	 * snapshot code test.
	 */
	int streamId;
	/**
	 * Channel index from the node info, passed to startVideo and switchHDSD.
	 */
	int sessionId;
	String nodeName;
	/**
	 * -1 means no video is running; stopPlayback, onResume and ReleasePlayTask all test for it.
	 */
	int playHandle = -1;
	String userName;
	/**
	 * Ensures the quality toast appears only for the first EV_NORMAL_CHANGED.
	 */
	private boolean qualityTipShown;
	/**
	 * Becomes true once a snapshot file exists or has been written, so later starts skip
	 * capturing.
	 */
	boolean captured;
	private IPCameraPlayView playView;
	private ProgressBar progressBar;
	/**
	 * Starts true, so a start that reaches step 2 before onResume only marks itself pending.
	 */
	boolean paused = true;
	private View controlBar;
	private TextView qualityLabel;
	/**
	 * -1 until PlayStartTask picks a value; 1 is HD and 2 is SD.
	 */
	int quality = -1;
	private AlertDialog dialog;
	private StringPopupMenu popupMenu;
	/**
	 * Set by isSelectable; once true, onPause no longer stops playback.
	 */
	private boolean keepAlive;
	/**
	 * True when the video started or a start is pending; onResume restarts only when it is true.
	 */
	boolean playing;

	/**
	 * nodeId must be non-zero, or onActivityCreated closes the fragment.
	 */
	public static IPCameraPlayFragment newInstance(int serverId, int nodeId,
			int nodeType, String nodeName)
	{
		IPCameraPlayFragment instance = new IPCameraPlayFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_SERVER_ID, serverId);
		bundle.putInt(KEY_NODE_ID, nodeId);
		bundle.putInt(KEY_NODE_TYPE, nodeType);
		bundle.putString(KEY_NODE_NAME, nodeName);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Quality 2 (SD) gives 0.75; any other value, including 1 (HD), gives 0.5625. Layout is
	 * requested only when the ratio actually changes.
	 */
	void applyAspectRatio(int quality)
	{
		float targetValue = quality == 2 ? 0.75f
				: 0.5625f;
		if (targetValue != playView.getAspectRatio())
		{
			playView.setAspectRatio(targetValue);
			playView.requestLayout();
		}
	}

	/**
	 * Creates the title's right button lazily, then shows the HD string when switchToHD is true
	 * and the SD string otherwise.
	 */
	private void updateQualityLabel(boolean switchToHD)
	{
		if (qualityLabel == null)
		{
			qualityLabel = UiUtils.setTitleRightButton(getView(), this);
		}

		qualityLabel.setVisibility(View.VISIBLE);
		qualityLabel
				.setText(switchToHD ? R.string.ipcamera_play_switch_to_hd
						: R.string.ipcamera_play_switch_to_sd);
	}

	private void showQualityToast(boolean hd)
	{
		showShortToast(hd ? R.string.ipcamera_play_quality_hd
				: R.string.ipcamera_play_quality_sd);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg)
	{
		// Messages that arrive after the fragment is detached are dropped as unhandled, because
		// the dialogs need an attached activity.
		if (!isAdded())
		{
			return false;
		}

		boolean retValue = true;
		switch (msg.what)
		{
		case EV_QUALITY_CHANGED:
			applyAspectRatio(msg.arg1);
			break;
		case EV_ERROR:
			// arg1 is the result code and arg2 the detail code; OK leaves the screen only while
			// the fragment is still attached.
			String errorText = getString(R.string.ipcamera_play_failed,
					msg.arg1, msg.arg2);
			dialog = UiUtils.createDialog(getActivity());
			dialog.setTitle(R.string.tip);
			dialog.setMessage(errorText);
			UiUtil.lockDialog(dialog);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok), new ExitIfAddedListener(this));
			dialog.show();
			break;

		case EV_NORMAL_CHANGED:
			// Quality 1 means HD. Every successful start queues hiding the progress bar 2000 ms
			// later.
			boolean hd = quality == 1;
			updateQualityLabel(hd);

			if (!qualityTipShown)
			{
				qualityTipShown = true;
				showQualityToast(hd);
			}
			handler.sendEmptyMessageDelayed(EV_HIDE_PROGRESS, 2000);
			break;

		case EV_HIDE_PROGRESS:
			hideProgress();
			break;

		case EV_PLAY_TIMEOUT:
			// Stops the video if the fragment paused within PLAY_TIMEOUT of the start; playHandle
			// returns to -1, so onResume can restart it.
			if (isAdded() && paused)
			{
				stopPlayback();
			}
			break;

		case EV_PLAY_OFFLINE:

			dialog = UiUtils.createDialog(getActivity());
			dialog.setTitle(R.string.tip);
			dialog.setMessage(getString(R.string.ipcamera_list_err_status_offline));
			// A touch outside cannot dismiss it; OK always presses back.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok), new ExitOnClickListener(this));
			dialog.show();
			break;
		default:
			retValue = false;
			break;
		}
		return retValue;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without an initialised camera manager or a non-zero node id, the fragment closes before
		// any playback work starts.
		if (!IpCamManager.isInitialized())
		{
			closeSelf();
			return;
		}

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			nodeId = bundle.getInt(KEY_NODE_ID, 0);
		}

		if (nodeId == 0)
		{
			closeSelf();
			return;
		}

		Window window = getActivity().getWindow();
		// Keeps the screen on during playback; onDestroyView clears the flag.
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Forces landscape in dual-panel mode; isSelectable switches back to portrait.
		if (isInDualPanel())
		{
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		int nodeType = bundle.getInt(KEY_NODE_TYPE, 0);
		nodeName = bundle.getString(KEY_NODE_NAME);
		View view = getView();
		UiUtils.setTitleTextOf(view, nodeName != null ? nodeName : "");

		handler = new Handler(this);
		handler.postDelayed(new HideControlsTask(this), HIDE_CONTROLS_DELAY);

		// Step 0 runs the whole start-up sequence.
		Thread thread = new Thread(new PlayStartTask(this, nodeId, nodeType, 0));
		thread.start();
		// PlayStartTask uses userName together with nodeName to locate the snapshot file.
		userName = UserInfo.getInstance().getUserId();
	}

	@Override
	public void onClick(View target)
	{
		switch (target.getId())
		{
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;

		case R.id.title_right_btn:
			// Item order matters, because onPopupMenuItemClick treats position 1 as HD and 0 as SD.
			if (popupMenu == null)
			{
				// The menu is built once and then reused; a second tap on the button dismisses it.
				popupMenu = new StringPopupMenu(getActivity(), target, this);
				ArrayList<String> items = new ArrayList<String>();
				items.add(getString(R.string.ipcamera_play_switch_to_sd));
				items.add(getString(R.string.ipcamera_play_switch_to_hd));
				popupMenu.setItems(items);
			}

			if (!popupMenu.isShowing())
			{
				popupMenu.show();
			}
			else
			{
				popupMenu.dismiss();
			}
			break;

		case R.id.window:
		case R.id.play_view:
		{
			TranslateAnimation animation;
			// Tapping the video or the window toggles the control bar, sliding it in from 100 px
			// above over 500 ms.
			if (controlBar.getVisibility() == View.VISIBLE)
			{
				hideControls();
			}
			else
			{
				animation = new TranslateAnimation(0, 0, -100, 0);
				animation.setDuration(500);
				controlBar.startAnimation(animation);
				controlBar.setVisibility(View.VISIBLE);
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ipcamera_play, container, false);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}

			dialog = null;
		}

		if (popupMenu != null)
		{
			popupMenu.refresh();
			popupMenu = null;
		}

		// Releases on a worker thread, using the handles held at this moment; ReleasePlayTask
		// skips a play handle of -1 and a stream handle of 0.
		Thread thread = new Thread(new ReleasePlayTask(streamId, playHandle));
		thread.start();
	}

	protected void hideProgress()
	{
		// progressBar is set only in onViewCreated, so calls from QualitySwitchTask or the handler
		// are null-checked.
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void showProgress()
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	void hideControls()
	{
		// Slides the bar up 100 px over 500 ms and leaves it GONE.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -100);
		animation.setDuration(500);
		controlBar.startAnimation(animation);
		controlBar.setVisibility(View.GONE);
	}

	@Override
	public boolean isSelectable()
	{
		// Keeps playback running across later pauses and returns to portrait in dual-panel mode;
		// always returns false.
		keepAlive = true;

		if (isInDualPanel())
		{
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return false;
	}

	@Override
	public void onPopupMenuItemClick(BasePopupMenu popupMenu, int position, Object data)
	{
		popupMenu.hide();

		// Position 1 means HD. The switch runs on the parallel executor, while the label and toast
		// update at once, before the result is known.
		boolean switchToHD = position == 1;
		@SuppressWarnings("unchecked")
		QualitySwitchTask task = new QualitySwitchTask(this);
		AsyncTaskCompat.executeParallel(task, switchToHD);
		hideControls();
		updateQualityLabel(switchToHD);
		showQualityToast(switchToHD);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;

		// Stops on any pause that is neither the activity finishing nor after isSelectable, and
		// also hides the quality label.
		if (!getActivity().isFinishing() && !keepAlive)
		{
			stopPlayback();

			if (qualityLabel != null)
			{
				qualityLabel.setVisibility(View.GONE);
			}
		}
	}

	private void stopPlayback()
	{
		if (playHandle != -1)
		{
			IpCamManager.stopVideo(playHandle);
			playHandle = -1;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;

		// Re-enters PlayStartTask at step 3 with the stored stream and channel; nodeType is read
		// only at step 0, so 0 is passed.
		if (playing && playHandle == -1)
		{
			showProgress();
			Thread thread = new Thread(new PlayStartTask(this, nodeId, 0,
					EV_PLAY_TIMEOUT));
			thread.start();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		TextView leftBtn = UiUtils.setupTitleLeftBack(view, this);
		leftBtn.setText(R.string.back);

		controlBar = view.findViewById(R.id.title_bar);

		playView = (IPCameraPlayView) view.findViewById(R.id.play_view);
		playView.setOnClickListener(this);
		// In dual-panel mode the view starts at ratio 0.5625; EV_QUALITY_CHANGED may change it
		// after the first start.
		if (isInDualPanel())
		{
			playView.setAspectRatio(0.5625f);
		}

		progressBar = (ProgressBar) view.findViewById(R.id.progress);

		view.findViewById(R.id.window).setOnClickListener(this);
	}

	@Override
	protected void wrapWithPanel(View view)
	{
	}

}
