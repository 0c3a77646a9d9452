/*
 * Dialog button handler that always presses back on the fragment's activity; the offline dialog
 * uses it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener
{
	final IPCameraPlayFragment fragment;

	ExitOnClickListener(IPCameraPlayFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		fragment.getActivity().onBackPressed();
	}

}
