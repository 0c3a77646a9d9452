/*
 * Runs the settings screen: it shows the app version and the user's avatar, keeps the sound and
 * vibration preferences, starts the version-update check and opens the other settings activities.
 * onCreateView inflates the layout. onViewCreated caches the views and sets click handlers.
 * onActivityCreated then uses those cached views to restore checkbox state, attach the title
 * gesture detector, register the user content observer and start the identity-notification loader.
 * An update check goes out through UpdateManager and comes back later in onDelayedResult, keyed by
 * request id. A hidden "get data" action copies the local databases and message caches to external
 * storage. onDestroyView unregisters the observer and dismisses the dialogs.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.data.Result;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ApkDownloadManager;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.IdentityNotifyStore;
import cn.rallatra.mforce.logic.NotifyState;
import cn.rallatra.mforce.logic.PreferenceUtils;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.UriContentLoader;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.transport.cache.MqttManager;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.CompanySetting;
import cn.rallatra.mforce.ui.ResetPassword;
import cn.rallatra.mforce.ui.SelectIdentityList;
import cn.rallatra.mforce.ui.UpdateDetail;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.List;

/**
 * Settings & personal center
 */
public final class SettingsFragment extends ProgressDialogFragment implements LoaderCallbacks, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private TextView versionText;
    /**
     * Created lazily by the first update check and reused after that; onDestroyView dismisses it
     * and sets it to null, so the next check builds a new one.
     */
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private ContactIcon contactIcon;
    /**
     * Assigned in onViewCreated. refreshHeader makes it visible, and onActivityCreated reads that
     * visibility to decide the operation row's margin.
     */
    private View companyView;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView; the null reset pairs each
     * registration with exactly one unregister.
     */
    private ContentObserver observer;
    /**
     * Unread badge for identity changes; only onLoadFinished toggles it.
     */
    private ImageView identityNtf;
    // Counted by DoubleTapListener
    int doubleTapCount;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Finds the database file with getDatabasePath and copies it into the app's external files
     * directory. The target name may hold subfolders, so "Soldalix.Mforce/tmp" becomes
     * <externalFilesDir>/Soldalix.Mforce/tmp.
     */
    private static void copyDatabaseToSdcard(Activity context, String dbName, String targetFilename) {
        copyFileToDir(
                context.getDatabasePath(dbName),
                context.getExternalFilesDir(null),
                targetFilename);
    }

    /**
     * Does nothing when the source file is missing, so an absent database is skipped rather than
     * failing. mkdirs creates the intermediate folders that nested target names need.
     */
    private static void copyFileToDir(File src, File dir, String targetFilename) {
        if (src.exists()) {
            File target = new File(dir, targetFilename);
            target.getParentFile().mkdirs();
            FileUtil.copyFile(src, target);
        }
    }

    /**
     * Returns true only when the SD card is mounted and every copy finishes without throwing. With
     * no card mounted it returns false and shows no toast, even when silent is false. The silent
     * flag only suppresses the toasts.
     */
    boolean syncLocalData(boolean silent) {
        boolean success = false;
        if (FileUtil.isSdCardMounted()) {
            try {
                // Main database
                copyDatabaseToSdcard(getActivity(), "Main.db", "Soldalix.Mforce/tmp");
                // Message database
                copyDatabaseToSdcard(getActivity(), "Msg.db", "Soldalix.Mforce/msgtmp");
                // Message cache database
                final File appFilesDir = getActivity().getDir(UserInfo.getInstance().getUserId(), Context.MODE_PRIVATE);
                // MsgCache.db sits in a per-user private directory named by the user id, not in
                // the databases folder, so it is copied directly instead of through
                // getDatabasePath.
                final File msgCacheDb = new File(appFilesDir, "MsgCache.db");
                if (msgCacheDb.exists()) {
                    copyFileToDir(msgCacheDb, getActivity().getExternalFilesDir(null), "Soldalix.Mforce/msgcachedb");
                }
                // Message cache data
                final File appFiles = getActivity().getFilesDir();
                // The cache file name comes from the user id through MqttManager; the file is
                // copied only when it exists.
                final File msgCache = new File(appFiles, MqttManager.getCacheFileName(UserInfo.getInstance().getUserId()));
                if (msgCache.exists()) {
                    FileUtil.copyFile(msgCache,
                            new File(getActivity().getExternalFilesDir(null), "Soldalix.Mforce/msgcache"));
                }

                if (!silent) {
                    showShortToast(R.string.action_successful);
                }
                // Set only after all copies succeed. If an exception is thrown partway, the files
                // already copied stay on external storage and the method returns false.
                success = true;
            } catch (Exception e) {
                AppLogger.logError("SettingsFragment", "Get data failed", e);

                if (!silent) {
                    showShortToast(R.string.action_failed);
                }
            }
        }
        return success;
    }

    /**
     * Refresh header icon
     */
    final void refreshHeader() {
        // Looks up the signed-in user's own contact record. When none exists, neither the avatar
        // nor the company row changes.
        ContactRecord contactRecord = ContactRecord.findByUserId(getActivity(), UserInfo.getInstance().getUserId());
        if (contactRecord != null) {
            contactIcon.setIconByType(-1, UserInfo.getInstance().getUserId(), contactRecord.getAvatar());
            // Account type 2 is treated as a company account. The row is only ever made visible
            // here and never hidden again, so once shown it stays for the life of the view.
            boolean isCompanyUser = contactRecord.getAccountType() == 2;
            if (isCompanyUser) {
                companyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads versionName of this app's own package into the format string. On NameNotFoundException
     * the text keeps whatever it showed before.
     */
    private void showAppVersion() {
        final PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity()
                    .getPackageName(), 0);
            versionText.setText(getString(R.string.settings_version_title_format, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError("SettingsFragment", "getPackageInfo error.", e);
        }
    }

    /**
     * Check update
     */
    private synchronized void checkForUpdate() {
        // Without a network the method returns silently, with no toast. With a network, okToGo
        // turns false only when an APK download is already running.
        boolean okToGo = true;

        //check network
        if (NetworkUtils2.isNetworkAvailable(getActivity())) {
            // See if we are already downloading APK
            final ApkDownloadManager manager = ApkDownloadManager.getInstance(getActivity().getApplicationContext());
            if (manager != null && manager.isDownloading()) {
                showShortToast(R.string.settings_downloading_update);
                okToGo = false;
            }

            if (okToGo) {
                UpdateManager updateManager = new UpdateManager(getActivity());
                // The spinner appears only when requestVersionUpdate reports that a request was
                // sent. The answer arrives later in onDelayedResult through the callback wrapping
                // this fragment.
                if (updateManager.requestVersionUpdate(new WeakResultCallback(this))) {
                    if (progressDialog == null) {
                        progressDialog = UiUtils.createProgressDialog(getActivity());
                    }

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.settings_checking_update));
                    // The isShowing check stops a repeated tap from calling show again on a dialog
                    // that is already visible.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        // The result may arrive after the fragment has been detached. Without this guard,
        // getActivity would return null and startActivity would throw.
        if (!isAdded()) {
            return;
        }

        switch (result.getRequest().getId()) {
            // Version update check
            case 512: {
                // The spinner is dismissed first, whatever the outcome, so no failure path leaves
                // it on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only status 2 is read as a completed response. Any other status skips this block
                // and ends at the error toast.
                if (result.getStatus() == 2) {
                    final CheckVersionUpdateResp resp = (CheckVersionUpdateResp) result.getData();
                    boolean success = false;
                    if (resp != null) {
                        // Code 1 counts as success even when no update is offered. For example,
                        // code 1 with an empty version list shows only "no update" and then breaks
                        // before the error toast.
                        if (resp.getCode() == 1) {
                            success = true;
                            List<CheckVersionUpdateResp.VersionInfo> versions = resp.getVersions();
                            if (versions != null && !versions.isEmpty()) {
                                // Only the first version is considered. A version with an empty
                                // download URI is reported as no update instead of opening
                                // UpdateDetail.
                                CheckVersionUpdateResp.VersionInfo version = versions.get(0);
                                String downloadUri = version.getDownloadUri();
                                if (!StringUtil.isEmpty(downloadUri)) {
                                    startActivity(UpdateDetail.createOptionalUpdateIntent(getActivity(), version));
                                } else {
                                    showShortToast(R.string.settings_no_client_update);
                                }
                            } else {
                                showShortToast(R.string.settings_no_client_update);
                            }
                        }
                    }

                    // This break is the only way to skip the error toast. A null response, a code
                    // other than 1, or a status other than 2 all fall through to it.
                    if (success) {
                        break;
                    }
                }
                showShortToast(R.string.settings_err_check_update);
                break;
            }

            case 514: {
                // Request 514 only refreshes the version label.
                showAppVersion();
                break;
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();
        final Activity activity = getActivity();
        final Context context = activity;
        final String userId = UserInfo.getInstance().getUserId();
        // Sound notification
        final CheckBox soundChk = (CheckBox) rootView.findViewById(R.id.chk_is_sound_on);
        // The preference is stored as "1" or "0", so null or any other value shows unchecked. The
        // checked state is set before the listener is attached, so restoring it does not write the
        // preference back.
        soundChk.setChecked("1".equals(PreferenceUtils.getSoundSetting(context, userId)));
        soundChk.setOnCheckedChangeListener(this);

        // Shock notification
        final CheckBox shockChk = (CheckBox) rootView.findViewById(R.id.chk_is_shock_on);
        shockChk.setChecked("1".equals(PreferenceUtils.getShockSetting(context, userId)));
        shockChk.setOnCheckedChangeListener(this);

        //CC notification
        final CheckBox ccChk = (CheckBox) rootView.findViewById(R.id.chk_is_cc_notify_on);
        ccChk.setOnCheckedChangeListener(this);

        final String token = UserInfo.getInstance().getToken();
        // The get-data row appears only when the token starts with this fixed prefix and the user
        // is a company user; otherwise the row keeps its layout visibility.
        if (token != null && token.startsWith("55556666") && UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId())) {
            View getDataView = rootView.findViewById(R.id.get_data);
            getDataView.setVisibility(View.VISIBLE);
            getDataView.setOnClickListener(this);
        }

        // Repeated double taps on the title copy local data
        DoubleTapListener tapListener = new DoubleTapListener(this);
        final GestureDetectorCompat gestureDetector;
        gestureDetector = new GestureDetectorCompat(getActivity(), tapListener);
        // Hook touch listener
        final GestureTouchListener gestureTouchListener = new GestureTouchListener(this, gestureDetector);
        final TextView titleText = UiUtils.findTitleTextView(rootView);
        titleText.setOnTouchListener(gestureTouchListener);

        // Both calls use views cached in onViewCreated, which runs before this method.
        showAppVersion();
        // This must run before the operation-view block below, because that block checks whether
        // the company row is visible.
        refreshHeader();

        // Register observer
        observer = new SettingsObserver(this, new Handler());
        // With notifyForDescendants set to true, changes to any URI under UserUris.uri also
        // trigger the observer.
        getActivity().getContentResolver().registerContentObserver(UserUris.uri, true, observer);

        // init identity observer
        getLoaderManager().initLoader(0, null, this);

        getActivity();
        UserInfo.getInstance().getUserId();

        int currentRole = UserManager.getUserRole();
        // The operation row appears only for role 1 and only when app record "1131" exists for
        // this user. If the record has no name, a string resource title is used.
        if (currentRole == 1) {
            String appId = "1131";
            AppRecord record = AppRecord.load(activity, appId, UserInfo.getInstance().getUserId());
            if (record != null) {
                String title = record.getName();
                if (StringUtil.isEmpty(title)) {
                    title = getString(R.string.settings_action_operation_view);
                }
                View operationView = rootView.findViewById(R.id.operation_view);
                operationView.setVisibility(View.VISIBLE);

                // company setting shown, fix margin
                if (companyView.getVisibility() == View.VISIBLE) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operationView.getLayoutParams();
                    params.topMargin = 0;
                    operationView.setLayoutParams(params);
                    UiUtils.setBackgroundResKeepPadding(operationView, R.drawable.bg_pref_item_divider);
                }
                operationView.setOnClickListener(this);

                TextView operationViewTitle = (TextView) operationView.findViewById(R.id.operation_view_key);
                operationViewTitle.setText(title);
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // key stays null for any id without a case, so those toggles write no preference.
        String key = null;
        switch (view.getId()) {
            case R.id.chk_is_sound_on: {
                key = "is_sound_on";
                break;
            }

            case R.id.chk_is_shock_on: {
                if (isChecked) {
                    // Vibrates only when the option is switched on, as a preview. The array waits
                    // 0 ms, vibrates 150 ms, pauses 350 ms and vibrates 150 ms; a repeat index of
                    // -1 plays it once.
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    // pattern
                    vibrator.vibrate(new long[]{0, 150, 350, 150}, -1);
                }

                key = "is_shock_on";
                break;
            }

            default: {
                break;
            }
        }

        if (!StringUtil.isEmpty(key)) {
            // Writes "1" or "0", the same values that onActivityCreated compares against when it
            // restores the checkboxes.
            PreferenceUtils.checkAndRecord(
                    getActivity(),
                    key,
                    isChecked ? "1" : "0",
                    UserInfo.getInstance().getUserId()
            );
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                UserAppListFragment.attachMenu(this);
                break;
            }

            case R.id.user_info: {
                // This uses the fully qualified name because the imported logic UserInfo class
                // already takes the simple name.
                startActivity(cn.rallatra.mforce.ui.UserInfo.createIntent(getActivity()));
                break;
            }

            case R.id.modify_pwd: {
                startActivity(ResetPassword.newIntent(getActivity(), false));
                break;
            }

            case R.id.check_update: {
                checkForUpdate();
                break;
            }

            case R.id.company_setting: {
                startActivity(CompanySetting.createIntent(getActivity()));
                break;
            }

            case R.id.operation_view: {
                final Activity activity = getActivity();
                final String userId = UserInfo.getInstance().getUserId();
                // The record is loaded again at click time. The widget starts only when it has a
                // non-empty behavior id that exists for this user; otherwise only a warning is
                // logged.
                AppRecord app = AppRecord.load(activity, "1131", userId);
                if (app != null) {
                    String behaviorId = app.getBehaviorId();
                    if (!StringUtil.isEmpty(behaviorId) && BehaviorRecord.exists(activity, behaviorId, userId)) {
                        Bundle args = new Bundle();
                        // The widget gets a company flag and the user's account as its client id.
                        args.putBoolean("bt_is_company_id", true);
                        args.putString("bt_client_id", UserManager.getUserAccount(activity, userId));
                        startActivity(WidgetActivity.createIntent(activity, app.getAppId(), null, behaviorId, args));
                    } else {
                        AppLogger.logWarning("SettingsFragment", "app[OPERATION_VIEW] behavior not found");
                    }
                } else {
                    AppLogger.logWarning("SettingsFragment", "app[OPERATION_VIEW] not found");
                }
                break;
            }

            case R.id.switch_identity: {
                // Select identity
                startActivity(SelectIdentityList.withShowBack(SelectIdentityList.buildBaseIntent(getActivity())));
                break;
            }

            case R.id.get_data: {
                // Not silent, so the user sees a success or failure toast, except when no card is
                // mounted.
                syncLocalData(false);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The id is ignored, and every loader watches the identity-removed URI for the current
        // user; only id 0 is ever started.
        return new UriContentLoader(getActivity(), IdentityNotifyStore.identityItemRemovedUri, UserInfo.getInstance().getUserId());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_official, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The view can be rebuilt while the fragment stays alive, and onActivityCreated registers
        // the observer again each time, so the unregister belongs here.
        super.onDestroyView();

        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // Dismissing while the view is torn down keeps the dialog from outliving its window;
        // setting it to null makes the next check build a fresh dialog.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                // The data is expected to be a NotifyState. An unread state shows the badge and a
                // read state hides it.
                final NotifyState state = (NotifyState) data;
                if (!state.isReaded()) {
                    //Has unread details
                    identityNtf.setVisibility(View.VISIBLE);
                } else {
                    identityNtf.setVisibility(View.GONE);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * No data from the loader is held, so nothing needs to be released on reset.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Caches the views that later callbacks use and binds the click handlers that onClick
        // dispatches. All of this must happen before onActivityCreated reads the fields.
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.settings_title);
        // Back
        final TextView backBtn = UiUtils.setupTitleLeftBack(view, this);
        backBtn.setText(R.string.home);

        View v = view.findViewById(R.id.user_info);
        v.setOnClickListener(this);

        view.findViewById(R.id.check_update).setOnClickListener(this);
        view.findViewById(R.id.modify_pwd).setOnClickListener(this);
        // The company row gets its listener here, but refreshHeader decides whether it is visible.
        companyView = view.findViewById(R.id.company_setting);
        companyView.setOnClickListener(this);
        view.findViewById(R.id.switch_identity).setOnClickListener(this);


        versionText = (TextView) view.findViewById(R.id.version);
        contactIcon = (ContactIcon) view.findViewById(R.id.icon);
        identityNtf = (ImageView) view.findViewById(R.id.identity_ntf);
    }
}
