/*
 * Runs the camera start-up on a worker thread as a resumable sequence of steps. Step 0 looks up
 * the node's server and channel, step 1 logs in for a stream handle, step 2 checks the device
 * status, and step 3 checks that the node is online and starts the video. Results go straight into
 * the fragment's fields and reach the UI through its handler messages. After a successful start,
 * the task may also save one preview snapshot for the user and node.
 */
package cn.rallatra.mforce.ui.fragment;

import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.CAPTURE_DELAY;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.EV_ERROR;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.EV_NORMAL_CHANGED;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.EV_PLAY_OFFLINE;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.EV_PLAY_TIMEOUT;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.EV_QUALITY_CHANGED;
import static cn.rallatra.mforce.ui.fragment.IPCameraPlayFragment.PLAY_TIMEOUT;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.logic.LoginResult;
import cn.rallatra.mforce.logic.NodePlayInfo;
import cn.rallatra.mforce.logic.StartVideoResult;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;

import java.io.File;
import java.io.FileOutputStream;

final class PlayStartTask implements Runnable
{
	final IPCameraPlayFragment fragment;
	private int step;
	private int nodeId;
	private int nodeType;

	public PlayStartTask(IPCameraPlayFragment fragment, int nodeId,
			int nodeType, int step)
	{
		this.fragment = fragment;
		this.nodeId = nodeId;
		this.nodeType = nodeType;
		this.step = step;
	}

	@Override
	public void run()
	{
		// Each step falls through to the next by advancing step, so a later starting step skips
		// the earlier ones.
		if (step == 0)
		{
			NodePlayInfo nodePlayInfo = IpCamManager.getNodePlayInfo(nodeId,
					nodeType);
			fragment.serverId = nodePlayInfo.getNodeId();
			fragment.sessionId = nodePlayInfo.getChannelIndex();
			step = 1;
		}

		if (step == 1)
		{
			LoginResult loginResult = IpCamManager.loginEx(fragment.serverId);
			int retCode = loginResult.getCode();
			// A non-zero login code opens the error dialog, which shows the code and the detail
			// code.
			if (retCode != 0)
			{
				fragment.handler.obtainMessage(EV_ERROR, retCode,
						loginResult.getDetailCode()).sendToTarget();
				return;
			}
			else
			{
				int streamId = loginResult.getHandle();
				// The fragment detached during login and streamId was never set, so
				// onDestroyView's release would miss this handle; it is logged out here.
				if (!fragment.isAdded())
				{
					IpCamManager.logout(streamId);
					return;
				}

				fragment.streamId = streamId;
				step = 2;
			}
		}

		if (step == 2)
		{
			int retCode = IpCamManager.getDeviceInfo(fragment.streamId)
					.getStatus();
			if (retCode != 0)
			{
				// Device status errors have no detail code, so 0 is sent.
				fragment.handler.obtainMessage(EV_ERROR, retCode, 0)
						.sendToTarget();
				return;
			}
			else
			{
				if (!fragment.isAdded())
				{
					return;
				}

				// While paused, playing=true marks the start as pending, and onResume later
				// re-enters at step 3 because playHandle is still -1.
				if (fragment.paused)
				{
					fragment.playing = true;
					return;
				}

				step = 3;
			}
		}

		if (step == 3)
		{
			// Clears playing so onResume will not retry, then shows the offline dialog.
			if (!IpCamManager.isOnline(this.nodeId))
			{
				fragment.playing = false;
				fragment.handler.sendEmptyMessage(EV_PLAY_OFFLINE);
				return;
			}

			boolean onWifi = NetworkUtils2.isWifiConnected(fragment.getActivity());
			// Quality is chosen only once: -1 becomes 1 (HD) on Wi-Fi and 2 (SD) otherwise;
			// restarts keep the chosen or switched value.
			if (fragment.quality == -1)
			{
				fragment.quality = onWifi ? 1 : 2;
			}

			// The UI thread resizes the view for this quality; for example, 2 gives 0.75.
			if (fragment.isInDualPanel())
			{
				fragment.handler.obtainMessage(EV_QUALITY_CHANGED,
						fragment.quality, 0).sendToTarget();
			}

			StartVideoResult startVideoResult = IpCamManager.startVideo(
					fragment.streamId, fragment.sessionId, fragment.quality);
			int retCode = startVideoResult.getCode();
			if (retCode != 0)
			{
				fragment.handler.obtainMessage(EV_ERROR, retCode,
						startVideoResult.getDetailCode()).sendToTarget();
			}
			else
			{
				int playHandle = startVideoResult.getHandle();
				// The fragment detached during startVideo, so the handle is stopped at once
				// instead of being stored.
				if (!fragment.isAdded())
				{
					IpCamManager.stopVideo(playHandle);
				}
				else
				{
					// playHandle is stored before the messages, so the timeout check and
					// stopPlayback see the running video.
					fragment.playing = true;
					fragment.playHandle = playHandle;
					fragment.handler.sendEmptyMessage(EV_NORMAL_CHANGED);
					fragment.handler.sendEmptyMessageDelayed(EV_PLAY_TIMEOUT,
							PLAY_TIMEOUT);

					// At most one snapshot is taken per fragment, and only when the file returned
					// with false does not exist yet.
					if (FileUtil.isSdCardMounted() && !fragment.captured)
					{
						File file = IpCamManager.getCaptureFile(
								fragment.userName, fragment.nodeName, false);
						if (file != null)
						{
							fragment.captured = file.exists();

							if (!fragment.captured)
							{
								// Sleeps CAPTURE_DELAY on this worker thread, then rechecks that
								// the fragment is still attached, resumed and playing before
								// capturing.
								SystemClock.sleep(CAPTURE_DELAY);
								FileOutputStream fos = null;
								Bitmap bitmap = null;

								if (fragment.isAdded() && !fragment.paused && fragment.playing)
								{
									if (FileUtil.isSdCardMounted()
											&& !fragment.captured)
									{
										if (fragment.streamId != 0)
										{
											File preview = IpCamManager
													.getCaptureFile(
															fragment.userName,
															fragment.nodeName,
															true);

											if (preview != null)
											{
												byte[] jpgBuffer = IpCamManager
														.getJniInterface()
														.localCapture(
																fragment.streamId);
												// Only a non-empty buffer is decoded. It is
												// re-encoded as JPEG at quality 100 into the file
												// returned with true, and captured=true stops later
												// attempts.
												if (jpgBuffer != null
														&& jpgBuffer.length > 0)
												{
													try
													{
														bitmap = BitmapFactory
																.decodeByteArray(
																		jpgBuffer,
																		0,
																		jpgBuffer.length);
														fos = new FileOutputStream(
																preview);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																100, fos);
														fragment.captured = true;

														FragmentActivity activity = fragment
																.getActivity();
														// The broadcast is sent only while an activity is
														// still available to supply a context.
														if (activity != null)
														{
															LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
																	.getInstance(activity
																			.getApplicationContext());
															localBroadcastManager
																	.sendBroadcast(new Intent(
																			"cn.soldalix.mforce.action.CAMERA_CAPTURE_IMAGE_SAVED"));
														}
													}
													catch (OutOfMemoryError e)
													{
														// On out-of-memory the snapshot is dropped; captured
														// stays false, so a later start may try again.
														System.gc();
													}
													catch (Exception e)
													{
														AppLogger
																.logError(
																		IPCameraPlayFragment.class
																				.getSimpleName(),
																		"capturePreview error",
																		e);
													}
													finally
													{
														// Runs on every path: closes the stream, which may
														// be null, and recycles the bitmap.
														FileUtil.closeQuietly(fos);
														if (bitmap != null
																&& !bitmap
																		.isRecycled())
														{
															bitmap.recycle();
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
