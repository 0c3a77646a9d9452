/*
 * Hooks a Context can implement to veto confirm clicks and observe dialog dismissal.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;

public interface DialogCallback {
	public boolean interceptConfirm(Context context);

	public boolean onDialogDismissed(Context context);
}
