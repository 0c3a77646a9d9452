/*
 * In doInBackground, reads params as a Context followed by three strings, in that order, and
 * passes them to AppMsgManager.markNotified; it always returns null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.utils.ParallelAsyncTask;

public final class SaveInfoTask extends ParallelAsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		Context context = (Context) params[0];
		String str1 = (String) params[1];
		String str2 = (String) params[2];
		String str3 = (String) params[3];
		AppMsgManager.markNotified(context, str1, str2, str3);
		return null;
	}
}
