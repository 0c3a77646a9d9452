/*
 * Dialog click listener that, on any button, calls ServiceCalls.isConnected and then
 * MFBaseFragmentActivity.redirectToLogin with the stored context.
 */
package cn.rallatra.mforce.ui.base;

import android.content.Context;
import android.content.DialogInterface;

import cn.rallatra.mforce.utils.ServiceCalls;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final Context context;
	
	ExitConfirmListener(Context context)
	{
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any exception is swallowed so the redirect below still runs.
		try
		{
			ServiceCalls.isConnected();
		}
		catch (Exception e)
		{
			// ignored
		}
		
		MFBaseFragmentActivity.redirectToLogin(context);
	}
}
