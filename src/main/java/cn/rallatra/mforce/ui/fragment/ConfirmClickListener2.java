/*
 * Dialog button listener that calls loadUserInfo on the fragment, whichever button was pressed.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener 
{
    final UserAppListFragment fragment;
    
	ConfirmClickListener2(UserAppListFragment fragment) 
	{
        this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
        fragment.loadUserInfo();
	}

}
