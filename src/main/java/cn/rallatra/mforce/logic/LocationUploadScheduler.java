package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.widget.common.location.LocationFinder;
import cn.rallatra.mforce.widget.common.location.LocationHelper;
import cn.rallatra.mforce.widget.common.location.LocationInfo;

/**
 * Keeps the device location that is to be uploaded on the "sys/location" topic. Location results
 * arrive through LocationUploadListener on {@link #handler} (what 1 with a LocationInfo, what 2 when
 * locating failed); the latest one waits in the "location_upload" preferences until a publish on the
 * location topic succeeds. resetAll (on logout) stops locating and forgets everything.
 */
public final class LocationUploadScheduler {

    private static final String TAG = "LocationUpload";

    static final String TOPIC_PREFIX = "sys/location";

    private static final String PREFS = "location_upload";

    private static LocationUploadScheduler instance;

    private final Context context;

    final Handler handler;

    private LocationFinder finder;

    private int failures;

    private LocationUploadScheduler(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("LocationUpload");
        thread.start();
        this.handler = new UploadHandler(this, thread.getLooper());
    }

    public static synchronized LocationUploadScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUploadScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isLocationUploadTag(String topic) {
        return topic != null && topic.startsWith(TOPIC_PREFIX);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Starts locating (on a "sys/location" push, which names the app the locations go to); each
     * result replaces the pending location and is published. A location still pending from before
     * is published first. The finder is made and started on {@link #handler}'s thread, as its
     * handler needs a looper (the push arrives on the MQTT client's thread).
     */
    public void start(String appId) {
        prefs().edit().putString("app_id", appId).commit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                publishPending();
                startLocating();
            }
        });
    }

    private synchronized void startLocating() {
        if (finder == null) {
            finder = new LocationFinder(context, new LocationUploadListener(this));
            finder.configure(LocationHelper.getInstance(context).getMapKey());
        }
        finder.start();
    }

    /**
     * Whether a located position still waits for its upload.
     */
    public boolean hasPendingLocation() {
        return prefs().contains("latitude");
    }

    /**
     * The publish of msg on the location topic went through: the pending location is done.
     */
    public void onPublishSuccessful(MqttMessage msg) {
        prefs().edit()
                .remove("latitude").remove("longitude").remove("address")
                .putLong("last_upload_time", System.currentTimeMillis())
                .putString("last_upload_msg_id", msg != null ? msg.getId() : null)
                .commit();
        AppLogger.logInfo(TAG, "location uploaded");
    }

    /**
     * Stops locating and forgets the pending and uploaded state (used on logout).
     */
    public synchronized void resetAll() {
        handler.removeCallbacksAndMessages(null);
        if (finder != null) {
            finder.stop();
        }
        failures = 0;
        prefs().edit().clear().commit();
    }

    private void onLocated(LocationInfo info) {
        failures = 0;
        prefs().edit()
                .putString("latitude", String.valueOf(info.getLatitude()))
                .putString("longitude", String.valueOf(info.getLongitude()))
                .putString("address", info.getAddress())
                .putLong("located_time", System.currentTimeMillis())
                .commit();
        publishPending();
    }

    /**
     * Publishes the pending location on the location topic through the service; the answer to the
     * publish calls onPublishSuccessful.
     */
    private void publishPending() {
        if (!hasPendingLocation()) {
            return;
        }
        SharedPreferences prefs = prefs();
        Position position = new Position();
        position.setLatitude(prefs.getString("latitude", null));
        position.setLongitude(prefs.getString("longitude", null));
        position.setAddress(prefs.getString("address", null));
        MqttMessage msg = new MqttMessage();
        NetworkUtils2.fillMessageHeader(msg);
        msg.setAppId(prefs.getString("app_id", null));
        msg.setTopic(TOPIC_PREFIX + "/" + msg.getFromUserId());
        msg.setPosition(position);
        try {
            ServiceCalls.sendMessage(msg.toJson());
        } catch (Exception e) {
            AppLogger.logError(TAG, "publish location error.", e);
        }
    }

    private void onLocateFailed() {
        failures++;
        AppLogger.logInfo(TAG, String.format("locate failed (%d)", failures));
    }

    private static final class UploadHandler extends Handler {
        private final LocationUploadScheduler owner;

        UploadHandler(LocationUploadScheduler owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    owner.onLocated((LocationInfo) msg.obj);
                    break;
                case 2:
                    owner.onLocateFailed();
                    break;
                default:
                    break;
            }
        }
    }
}
