/*
 * Shows and hides a set of DataStatusView instances from one Handler on the Looper of the thread
 * that builds the manager. It reads the connection status from ServiceCalls.getVersion, acts on
 * the values 2 and 0, and counts an exception as 0. registerView adds a view and, on first use,
 * registers network, MQTT and user-init receivers. Those receivers call back into
 * refreshConnectStatus, scheduleStatusCheck and setInitState, which only post messages. Message 1
 * shows the views and, using arg1 as a delay in ms, schedules message 0, which hides them and
 * clears their text; message 2 only clears text. release undoes the registration and drops pending
 * messages.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;

import java.util.ArrayList;
import java.util.Iterator;

final class DataStatusManager implements Handler.Callback {

    /**
     * Views shown and hidden together; accessed inside synchronized methods of this manager.
     */
    private final ArrayList<DataStatusView> views;
    private final Handler handler;
    /**
     * True once a view has been registered; message 0 sets deferredCheck only while it is true.
     */
    private boolean attached;
    private NetworkStateReceiver networkReceiver;
    private MqttMessageReceiver mqttReceiver;
    private UserInitReceiver initReceiver;
    private boolean registered;
    private long lastUpdateMillis;
    /**
     * Last status read by refreshConnectStatus, starting at 2. setInitState and
     * scheduleStatusCheck schedule timed showing only while it is 2.
     */
    private int lastStatus;
    private Context appContext;
    /**
     * Set when message 0 hides the views while attached. Until refreshConnectStatus sees status 2
     * again, each message 1 hides the views instead of showing them.
     */
    private boolean deferredCheck;
    /**
     * True between an init-item start and the init end. While it is true, message 1 reschedules
     * the hide only for the 120000 and 3001 delays.
     */
    private boolean userInitializing;

    DataStatusManager() {
        this.views = new ArrayList();
        this.handler = new Handler(this);
        this.attached = false;
        this.lastUpdateMillis = 0L;
        this.lastStatus = 2;
    }

    private synchronized void registerView(Context context, DataStatusView view) {
        if (!views.isEmpty()) {
            // A new view copies the progress text of the first registered view, so all views show
            // the same text.
            view.progressText.setText(views.get(0).progressText.getText());
        }

        if (!views.contains(view)) {
            views.add(view);
        }

        int status = getConnectStatus();
        // At status 2 the new view is shown. On the first registration, all views are also shown,
        // with the default 3000 ms hide unless initialization is running.
        if (!attached && status == 2) {
            handler.sendEmptyMessage(1);
        }

        if (status == 2) {
            handler.obtainMessage(1, view).sendToTarget();
        }

        // Receivers are registered once until release clears registered; the application context
        // is kept so release can unregister them later.
        if (!registered) {
            registered = true;
            userInitializing = false;
            appContext = context.getApplicationContext();

            networkReceiver = new NetworkStateReceiver(this);
            NetworkUtils2.registerListener(context.getApplicationContext(), networkReceiver);

            mqttReceiver = new MqttMessageReceiver(this);
            MForceApp.addListener(mqttReceiver, "cn.soldalix.mforce.action.RECV_MQTT_MSG_START");
            MForceApp.addListener(mqttReceiver, "cn.soldalix.mforce.action.RECV_MQTT_MSG_END");

            initReceiver = new UserInitReceiver(this);
            MForceApp.addListener(initReceiver, "cn.soldalix.mforce.action.USER_INIT_ITEM_START");
            MForceApp.addListener(initReceiver, "cn.soldalix.mforce.action.USER_INIT_END");

            refreshConnectStatus();
        }

        attached = true;
        boolean inited = userInitializing;

        // Asks the core service for its token. When the token splits into exactly two
        // comma-separated parts, the second becomes the shown name; for example "x,y" gives "y"
        // and "x" gives null. Initialization is then marked as running, while a failure is logged
        // and skipped.
        if (status == 2 && !userInitializing) {
            String fullName;
            try {
                fullName = MForceApp.obtainCoreService().getToken();
            } catch (Exception ex) {
                AppLogger.logErrorMessage("DataStatusView",
                        "addInstance getCurrentInitAppInfo error");
                fullName = null;
            }

            if (fullName != null && fullName.length() > 0) {
                String[] fullNameText = fullName.split(",");
                setInitState(true, fullNameText.length == 2 ? fullNameText[1] : null);
            }
        }
    }

    private synchronized void unregisterView(DataStatusView view) {
        views.remove(view);
    }

    // Entry points used by DataStatusView and the init receiver.
    static void addView(DataStatusManager manager, Context context, DataStatusView view) {
        manager.registerView(context, view);
    }

    static void removeView(DataStatusManager manager, DataStatusView view) {
        manager.unregisterView(view);
    }

    static void applyInitState(DataStatusManager manager, boolean inited, String name) {
        manager.setInitState(inited, name);
    }

    private synchronized void setStatusText(String text) {
        Iterator<DataStatusView> itr = views.iterator();
        while (itr.hasNext()) {
            DataStatusView view = itr.next();
            DataStatusView.setStatusText(view, text);
        }
    }

    private synchronized void setAllViewsShown(boolean show) {
        Iterator<DataStatusView> itr = views.iterator();
        while (itr.hasNext()) {
            DataStatusView view = itr.next();
            if (show) {
                DataStatusView.showView(view);
            } else {
                DataStatusView.hideView(view);
            }
        }
    }

    /**
     * Away from status 2, it only posts the name as status text, with arg1 0. At status 2, it
     * first cancels pending show and hide messages. An init end shows the views with a 3001 ms
     * hide, then message 2 clears the text; an init start shows the name for 120000 ms.
     */
    private synchronized void setInitState(boolean inited, String name) {
        userInitializing = inited;
        if (lastStatus != 2) {
            handler.obtainMessage(1, 0, 0, name).sendToTarget();
        } else {
            handler.removeMessages(0);
            handler.removeMessages(1);
            if (!inited) {
                handler.obtainMessage(1, 3001, 0).sendToTarget();
                handler.sendEmptyMessage(2);
            } else {
                name = name == null ? "" : name;
                handler.obtainMessage(1, 120000, 0, name).sendToTarget();
            }
        }
    }

    /**
     * Status 2 clears deferredCheck and shows the views, hiding them after 120000 ms during
     * initialization and after 3000 ms otherwise. Status 0 ends initialization and hides the views
     * at once; any other value only updates lastStatus.
     */
    final synchronized void refreshConnectStatus() {
        int status = getConnectStatus();
        lastStatus = status;
        if (status == 2) {
            deferredCheck = false;
            handler.removeMessages(0);
            handler.removeMessages(1);
            if (userInitializing) {
                handler.obtainMessage(1, 120000, 0).sendToTarget();
            } else {
                handler.sendEmptyMessage(1);
            }
        } else if (status == 0) {
            userInitializing = false;
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Acts only while the status is 2 and no initialization is running. intimeCheck true keeps the
     * views up for 30000 ms and false for 3000 ms; for example, an MQTT start broadcast shows them
     * for 30 s.
     */
    final synchronized void scheduleStatusCheck(boolean intimeCheck) {
        if (!userInitializing && lastStatus == 2) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            if (!intimeCheck) {
                handler.obtainMessage(1, 3000, 0).sendToTarget();
            } else {
                handler.obtainMessage(1, 30000, 0).sendToTarget();
            }
        }
    }

    /**
     * Any exception from the service call is logged and reported as 0, which refreshConnectStatus
     * treats by hiding the views.
     */
    private static int getConnectStatus() {
        int status;
        try {
            status = ServiceCalls.getVersion();
        } catch (Exception e) {
            AppLogger.logError("DataStatusView", "getConnectStatus error.", e);
            status = 0;
        }
        return status;
    }

    /**
     * Unregisters the receivers through the saved application context and drops all three message
     * kinds. Because registered is cleared, a later registerView registers the receivers again.
     */
    public final void release() {
        if (appContext != null) {
            Context context = appContext;
            if (networkReceiver != null) {
                NetworkUtils2.unregisterListener(context.getApplicationContext(), networkReceiver);
                networkReceiver = null;
            }
            if (mqttReceiver != null) {
                MForceApp.removeListener(mqttReceiver);
                mqttReceiver = null;
            }
            if (initReceiver != null) {
                MForceApp.removeListener(initReceiver);
                initReceiver = null;
            }
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(0);
            handler.removeMessages(2);
        }
        attached = false;
        lastUpdateMillis = 0L;
        deferredCheck = false;
        userInitializing = false;
        registered = false;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 2:
                setStatusText(null);
                break;
            case 0:
                setAllViewsShown(false);
                setStatusText(null);
                // While views are attached, this hide turns later show requests into hides until
                // status 2 is seen again.
                if (attached)
                    deferredCheck = true;
                break;
            case 1:
                if (deferredCheck) {
                    setAllViewsShown(false);
                    break;
                }
                // A view object means one newly registered view is shown, without touching the
                // hide timer.
                if (message.obj instanceof DataStatusView) {
                    DataStatusView.showView((DataStatusView) message.obj);
                    break;
                }
                // String text is applied; with arg1 of 0 or less nothing else happens, so
                // text-only updates do not show the views.
                if (message.obj instanceof String) {
                    setStatusText((String) message.obj);
                    if (message.arg1 <= 0)
                        break;
                }

                lastUpdateMillis = SystemClock.uptimeMillis();
                setAllViewsShown(true);
                // A delay of 0 or less means 3000 ms. For example, arg1 30000 with no
                // initialization running hides the views 30 s later.
                if (message.arg1 == 120000 || message.arg1 == 3001 || !userInitializing) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, message.arg1 <= 0 ? 3000 : message.arg1);
                }
                break;
        }

        return true;
    }
}
