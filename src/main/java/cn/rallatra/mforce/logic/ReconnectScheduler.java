/*
 * Schedules a delayed reconnect check for an MqttManager through the alarm service. The
 * constructor registers a ReconnectReceiver for the action that the alarm later broadcasts. Both
 * scheduling methods are synchronized because they share pendingIntent.
 */
package cn.rallatra.mforce.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.rallatra.mforce.logic.transport.cache.MqttManager;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public final class ReconnectScheduler {

    private ReconnectReceiver receiver;
    private Context context;
    private PendingIntent pendingIntent;
    MqttManager connector;

    public ReconnectScheduler(Context context, MqttManager connector) {
        super();
        this.context = context;
        this.connector = connector;
        receiver = new ReconnectReceiver(this);
        this.context.registerReceiver(receiver, new IntentFilter(
                "cn.soldalix.mforce.action.SCHEDULE_RE_CONNECT"));
    }

    // Fires the reconnect broadcast 360 seconds from now.
    public synchronized void scheduleReconnect() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 360);
        // Request code 0 with FLAG_UPDATE_CURRENT gives a matching PendingIntent on every call, so
        // a new alarm replaces any pending one instead of adding a second.
        pendingIntent = PendingIntent
                .getBroadcast(context, 0, new Intent(
                        "cn.soldalix.mforce.action.SCHEDULE_RE_CONNECT"),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                pendingIntent);
    }

    public synchronized void cancelReconnect() {
        // pendingIntent is null until scheduleReconnect has run, so cancelling before that does
        // nothing; the field is not reset, so a second cancel passes the same intent again.
        if (pendingIntent != null) {
            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
        }
    }

}
