/*
 * Switches a running stream between HD (quality 1) and SD (quality 2) off the main thread.
 * onPreExecute shows progress, and doInBackground asks the camera manager to switch. On code 0 it
 * stores the new play handle and quality in the fragment. onPostExecute hides the progress and, in
 * dual-panel mode, resizes the view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.AsyncTask;

import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.logic.StartVideoResult;

final class QualitySwitchTask extends
		AsyncTask<Boolean, Void, StartVideoResult>
{
	final IPCameraPlayFragment fragment;
	private int quality;

	QualitySwitchTask(IPCameraPlayFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected StartVideoResult doInBackground(Boolean... params)
	{
		boolean switchToHD = params[0];
		quality = switchToHD ? 1 : 2;
		StartVideoResult startVideoResult = IpCamManager.switchHDSD(
				fragment.streamId, fragment.playHandle, fragment.sessionId,
				quality);
		int retCode = startVideoResult.getCode();
		if (retCode == 0)
		{
			fragment.playHandle = startVideoResult.getHandle();
			fragment.quality = quality;
		}
		return startVideoResult;
	}

	@Override
	protected void onPostExecute(StartVideoResult result)
	{
		if (fragment.isAdded())
		{
			fragment.hideProgress();

			if (fragment.isInDualPanel())
			{
				if (result.getCode() == 0)
				{
					// The quality field holds the requested value even when the switch failed, so
					// the resize happens only on code 0.
					fragment.applyAspectRatio(quality);
				}
			}
		}
	}

	@Override
	protected void onPreExecute()
	{
		fragment.showProgress();
	}

}
