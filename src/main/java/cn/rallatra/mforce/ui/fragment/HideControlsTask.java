/*
 * Runnable that slides the fragment's control bar away when the handler runs it.
 */
package cn.rallatra.mforce.ui.fragment;

final class HideControlsTask implements Runnable
{
	final IPCameraPlayFragment fragment;

	HideControlsTask(IPCameraPlayFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.hideControls();
	}

}
