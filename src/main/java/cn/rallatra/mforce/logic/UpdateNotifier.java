/*
 * Static helpers for the new-version notice, posted under notification id 4098 so showing and
 * cancelling address the same entry. showUpdateNotification builds it from a VersionInfo and opens
 * UpdateDetail when tapped; cancelNotification removes it, and exit calls it before closing the
 * app's screens.
 */
package cn.rallatra.mforce.logic;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.ui.UpdateDetail;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.soldalix.mforce.R;

/**
 * 有新版本时，通过通知告知用户
 */
public final class UpdateNotifier {

    /**
     * Leaves the app from the update screen: the update notice goes, every open screen is told to
     * finish, and the update screen itself finishes.
     */
    public static void exit(Activity activity) {
        cancelNotification(activity);
        MFBaseActivity.sendFinishBroadcast(activity);
        activity.finish();
    }

    public static void cancelNotification(Context c) {
        NotificationManagerCompat.from(c).cancel(4098);
    }

    /**
     * Returns without posting when StringUtil.isEmpty reports the download URI empty, so a version
     * without a link produces no notice.
     */
    public static void showUpdateNotification(Context c, VersionInfo versionInfo) {
        String uri = versionInfo.getDownloadUri();
        if (StringUtil.isEmpty(uri)) {
            return;
        }
        String currentVersion = versionInfo.getCurrentVersion();
        // A null current version becomes an empty string in the title instead of the text null.
        CharSequence tickerText = c.getString(R.string.settings_version_dialog_title,
                null == currentVersion ? "" : currentVersion);
        String desc = versionInfo.getVersionDesc();
        // An empty description is replaced by the settings_empty_version_desc resource string.
        desc = StringUtil.isEmpty(desc) ? c.getString(R.string.settings_empty_version_desc) : desc;
        Context ac = c.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ac);
        builder.setTicker(tickerText);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notice once the user taps it.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setContentTitle(tickerText);
        builder.setContentText(desc);
        builder.setContentIntent(PendingIntent.getActivity(
                ac,
                0,
                UpdateDetail.createOptionalUpdateIntent(ac, versionInfo),
                PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher));
        Notification n = builder.build();
        NotificationManagerCompat.from(c).notify(4098, n);
    }
}
