package cn.rallatra.mforce.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.IndexV2;
import cn.soldalix.mforce.R;

/**
 * The status-bar notice for new messages. Notices are counted until the user opens one (the
 * launch intent carries the delete flag, and the screen it opens sends the delete broadcast), swipes
 * it away, or a screen cancels them.
 */
public final class StatusNotifier {

    /**
     * All notices share this id, so each new one replaces the last rather than stacking.
     */
    private static final int NOTIFY_ID = 4097;

    private static final String EXTRA_DELETE_FLAG = "status_notifier_delete";

    private static final String ACTION_DELETE = "cn.soldalix.mforce.action.STATUS_NOTICE_DELETED";

    private static StatusNotifier instance;

    private final Context context;

    private int pendingCount;

    private StatusNotifier(Context context) {
        this.context = context;
        // The receiver is registered on the application context for the singleton's lifetime. It
        // zeroes the count when a notice is swiped away or the delete broadcast comes.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reset();
            }
        }, new IntentFilter(ACTION_DELETE));
    }

    /**
     * Synchronized on the class so that two first calls cannot register two receivers. The
     * application context is kept, not the caller's.
     */
    public static synchronized StatusNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new StatusNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public static void setDeleteFlag(Intent intent) {
        intent.putExtra(EXTRA_DELETE_FLAG, true);
    }

    public static boolean isDeleteFlag(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_DELETE_FLAG, false);
    }

    /**
     * Tells the notifier (which may live in the service process) that the notices were seen.
     */
    public static void sendDeleteBroadcast(Context context) {
        Intent intent = new Intent(ACTION_DELETE);
        // The broadcast is limited to this package, so only this app's receiver gets it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // The notice is also cancelled here, so it goes even if the broadcast arrives late.
        NotificationManagerCompat.from(context).cancel(NOTIFY_ID);
    }

    public static void cancelNotifications(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFY_ID);
        // The class lock is the one getInstance holds while it creates the singleton.
        synchronized (StatusNotifier.class) {
            if (instance != null) {
                instance.reset();
            }
        }
    }

    private synchronized void reset() {
        pendingCount = 0;
    }

    /**
     * A notice about an app message (read receipts and app-message updates); it opens the home
     * screen.
     */
    public void postNotice(String appId, String userId, String fromUserId) {
        // Messages the user sent give no notice.
        if (StringUtil.equalsNonNull(fromUserId, userId)) {
            return;
        }
        show(IndexV2.createHomeIntent(context), userId);
    }

    /**
     * Notice for a received message; own messages give none. A chat message (one without an app
     * id) opens the chat with contactId, an app message of any type the home screen.
     */
    public void postFilteredNotice(String appId, String contactId, String userId, String type) {
        if (StringUtil.equalsNonNull(contactId, userId)) {
            return;
        }
        // A chat is opened only when there is no app id and there is a contact; anything else goes
        // home.
        if (StringUtil.isEmpty(appId) && !StringUtil.isEmpty(contactId)) {
            show(Chat.createLaunchIntent(context, contactId), userId);
        } else {
            show(IndexV2.createHomeIntent(context), userId);
        }
    }

    private void show(Intent launchIntent, String userId) {
        int count;
        synchronized (this) {
            // Incremented under lock because messages may arrive on several threads. For example,
            // the third unread message shows "3".
            count = ++pendingCount;
        }
        // The notice starts an activity from outside one, which needs a new task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = context.getString(R.string.app_name);
        String text = context.getString(R.string.notify_new_messages, count);

        // Lights are always on. Sound and vibration are added only when the user's setting is "1".
        int defaults = Notification.DEFAULT_LIGHTS;
        if ("1".equals(PreferenceUtils.getSoundSetting(context, userId))) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if ("1".equals(PreferenceUtils.getShockSetting(context, userId))) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        Intent deleteIntent = new Intent(ACTION_DELETE);
        deleteIntent.setPackage(context.getPackageName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(text);
        builder.setWhen(System.currentTimeMillis());
        // Tapping removes the notice without firing the delete intent. The count is then reset by
        // the opened screen, through the delete flag.
        builder.setAutoCancel(true);
        builder.setDefaults(defaults);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setNumber(count);
        // With the same request code and FLAG_UPDATE_CURRENT, a pending intent for the same screen
        // is reused with the newest extras.
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        // This fires only when the notice is swiped away or cleared, which resets the count
        // through the receiver.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, NOTIFY_ID, deleteIntent, 0));
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, builder.build());
    }
}
