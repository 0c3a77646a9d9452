/*
 * Releases a session in the background: it stops the play handle unless it is -1, then logs out
 * the stream handle unless it is 0.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.IpCamManager;

final class ReleasePlayTask implements Runnable
{
	private int deviceId;
	private int playHandle;

	public ReleasePlayTask(int streamId, int playHandle)
	{
		this.deviceId = streamId;
		this.playHandle = playHandle;
	}

	@Override
	public void run()
	{
		if (playHandle != -1)
		{
			IpCamManager.stopVideo(playHandle);
		}
		if (deviceId != 0)
		{
			IpCamManager.logout(deviceId);
		}
	}
}
