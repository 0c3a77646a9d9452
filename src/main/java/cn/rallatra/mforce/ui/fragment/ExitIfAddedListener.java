/*
 * Dialog button handler that presses back on the fragment's activity, but only while the fragment
 * is still attached.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ExitIfAddedListener implements DialogInterface.OnClickListener
{
	final IPCameraPlayFragment fragment;

	ExitIfAddedListener(IPCameraPlayFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (fragment.isAdded())
		{
			fragment.getActivity().onBackPressed();
		}
	}
}
