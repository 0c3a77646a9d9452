/*
 * Shows a dialog about an app update download, driven by an integer action read from a bundle: 1
 * asks whether to cancel the running download, 3 offers a new version described by a serialized
 * VersionInfo, and 0 or a missing bundle closes the screen. applyState builds the dialog once and
 * reuses it, so both onCreate and onNewIntent reconfigure the same dialog. onSaveInstanceState
 * stores action 0, so a recreated activity finishes instead of showing the dialog again.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ApkDownloadManager;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class DownloadApk extends MFBaseActivity {
	/**
	 * 0 means there is nothing to show; createIntent sets 1.
	 */
	private int action = 0;
	private AlertDialog dialog;

	public static Intent createIntent(Context context) {
		return new Intent(context, DownloadApk.class)
				.putExtra("action", 1)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	private void applyState(Bundle state) {
		if (state == null) {
			finish();
			return;
		}
		action = state.getInt("action", 0);
		if (action == 0) {
			finish();
			return;
		}
		// Created on first use and kept across onNewIntent calls, so a later intent only replaces
		// the title, message and buttons of the same dialog.
		if (dialog == null) {
			dialog = UiUtils.createDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (action == 1) {
			dialog.setTitle(R.string.download_apk_cancel_alert_title);
			dialog.setMessage(getString(R.string.download_apk_cancel_alert_content));
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.download_apk_cancel_alert_no),
					new DownloadApkExitListener(this));
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.download_apk_cancel_alert_yes),
					new DownloadApkCancelListener(this));
		} else if (action == 3) {
			VersionInfo verInfo = (VersionInfo) state
					.getSerializable("version_info");
			if (verInfo != null && !StringUtil.isEmpty(verInfo.getDownloadUri()))
			{
				String desc = verInfo.getVersionDesc();
				String currentVersion = verInfo.getCurrentVersion();

				// A null current version is replaced by an empty string before it is formatted
				// into the title.
				dialog.setTitle(getString(R.string.settings_version_dialog_title,
						currentVersion != null ? currentVersion 
								: ""));
				if (!StringUtil.isEmpty(desc)) {
					dialog.setMessage(desc);
				} else {
					dialog.setMessage(getString(R.string.settings_empty_version_desc));
				}

				dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								getString(R.string.cancel),
								new DownloadApkFinishListener(this));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.settings_action_download_update),
						new DownloadApkUpdateListener(this, verInfo));
			}
		}
		// Avoids calling show a second time when onNewIntent reconfigures a dialog that is already
		// visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	// Used by the dialog button listeners before they finish the screen.
	void dismissUpdateDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// Used by the dialog button listeners.
	static void cancelDownload(DownloadApk activity) {
		ApkDownloadManager.getInstance(activity.getBaseContext()).cancelDownload();
	}

	// Used by the dialog button listeners; only downloads when the check passes.
	static void startDownload(DownloadApk activity, String url, long size, String version) {
		// Without network the call does nothing, and no message is shown here.
		if (NetworkUtils2.isNetworkAvailable(activity)) {
			ApkDownloadManager manager = ApkDownloadManager.getInstance(activity.getBaseContext());
			manager.reset();
			manager.start(url, size, version, true);
		}
	}

	@Override
	protected final boolean isLoginExempt() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent data = getIntent();
		// A fresh launch reads the intent extras; a recreation reads the saved bundle, where
		// action is always 0, so the activity finishes.
		applyState(savedInstanceState == null ? data.getExtras()
				: savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The dialog is dismissed along with the activity, and the field is cleared so that a
		// later applyState would build a new one.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With SINGLE_TOP from createIntent, a repeated launch arrives here and reconfigures the
		// existing dialog; getIntent still returns the first intent.
		applyState(intent.getExtras());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("action", 0);
	}
}
