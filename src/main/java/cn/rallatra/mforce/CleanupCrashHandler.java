/*
 * Clears the stored current ids whenever an uncaught exception reaches this handler, then hands
 * the crash to the base CrashHandler.
 */
package cn.rallatra.mforce;

import android.content.Context;

import cn.rallatra.mforce.logic.AppPreferences;

final class CleanupCrashHandler extends CrashHandler {
	private Context appContext;

	public CleanupCrashHandler(Context context, String subDir) {
		super(context, subDir);
		this.appContext = context;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		AppPreferences preferences = new AppPreferences(this.appContext);
		// Runs before delegating, so the cleanup happens ahead of the base handler's work.
		preferences.clearCurrentIds();
		super.uncaughtException(thread, ex);
	}
}
