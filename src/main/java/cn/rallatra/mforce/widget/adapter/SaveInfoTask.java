package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.utils.ParallelAsyncTask;

public final class SaveInfoTask extends ParallelAsyncTask {
	@Override
	protected final Object doInBackground(Object[] paramArrayOfObject) {
		Context localContext = (Context) paramArrayOfObject[0];
		String str1 = (String) paramArrayOfObject[1];
		String str2 = (String) paramArrayOfObject[2];
		String str3 = (String) paramArrayOfObject[3];
		AppMsgManager.markNotified(localContext, str1, str2, str3);
		return null;
	}
}
