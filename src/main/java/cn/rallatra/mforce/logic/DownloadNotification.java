/*
 * Shows and updates the ongoing download-progress notice with a custom layout, all under
 * notification id 4099 so each update replaces the same entry. showNotification builds it with a
 * zeroed bar and a tap target that opens DownloadApk; onProgress redraws the bar only while a
 * notice is held, and cancel removes it and drops the reference so later progress does nothing.
 */
package cn.rallatra.mforce.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import cn.rallatra.data.ProgressListener;
import cn.rallatra.mforce.ui.DownloadApk;
import cn.soldalix.mforce.R;

/**
 * "下载更新"通知对象实现
 */
public final class DownloadNotification implements ProgressListener {

    private Context appContext;
    private NotificationManagerCompat notificationManager;
    /** 当前正在显示的通知对象 */
    private Notification notification;

    public DownloadNotification(Context context) {
        // The application context is kept so this object does not hold on to the caller.
        this.appContext = context.getApplicationContext();
        this.notificationManager = NotificationManagerCompat.from(context);
    }

    public final void cancel() {
        this.notificationManager.cancel(4099);
        this.notification = null;
    }

    @Override
    public final void onProgress(long info, int status, long timestamp) {
        Notification notification = this.notification;
        if (null != notification) {
            // Percent from bytes done over total: 30000 of 120000 gives 100*30000/120000 = 25; the
            // multiply happens in long before the int cast.
            notification.contentView.setProgressBar(android.R.id.progress, 100, (int) (100 * info / timestamp),
                    false);
            this.notificationManager.notify(4099, notification);
        }
    }

    public final void showNotification(CharSequence tickText, CharSequence information) {
        Notification n = new Notification();
        n.contentView = new RemoteViews(appContext.getPackageName(), R.layout.download_notification);
        n.contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        n.contentView.setTextViewText(R.id.text, information);
        n.contentView.setProgressBar(android.R.id.progress, 100, 0, false);

        Intent intent = DownloadApk.createIntent(appContext);
        n.contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from swiping it away; only cancel
        // removes it.
        n.flags = n.flags | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        n.icon = R.drawable.ic_notify;
        n.tickerText = tickText;
        n.when = System.currentTimeMillis();

        this.notificationManager.notify(4099, n);
        this.notification = n;
    }

}
