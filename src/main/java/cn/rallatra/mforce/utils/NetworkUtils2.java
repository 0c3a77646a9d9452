package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the client: network state and the sign-out, the common header of
 * outgoing messages, request error display, file names, sizes and icons, input checks for
 * accounts, phones and passwords, and text display.
 */
public final class NetworkUtils2 {
    private static final String TAG = "NetworkUtils2";

    /**
     * Matches tags like "{/i_12}" and, ignoring case, "{/I_12}". "{/i_}" without digits is left
     * alone.
     */
    private static final Pattern IMAGE_TAG_PATTERN = Pattern.compile("\\{/i_[0-9]+\\}",
            Pattern.CASE_INSENSITIVE);

    /**
     * Eleven digits, a 1 then 3 to 9: "13800138000" passes, "12800138000" fails. It is applied to
     * normalizeMobile's output.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9][0-9]{9}$");

    /**
     * An optional '+', a digit, then 2 to 19 digits, dashes or spaces, so 3 to 20 characters after
     * the '+'.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[+]?[0-9][0-9\\- ]{2,19}$");

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    private static final Pattern DIGIT_LETTER_CHINESE = Pattern.compile("^[0-9A-Za-z\\u4e00-\\u9fa5]+$");

    /**
     * It is tested on one character at a time, and matches() covers the whole one-character
     * string, so no anchors are needed.
     */
    private static final Pattern ACCOUNT_CHAR = Pattern.compile("[0-9A-Za-z@._\\-]");

    private static final String[] COMMON_PASSWORDS = {
            "123456", "1234567", "12345678", "123456789", "1234567890", "654321", "123123",
            "123321", "112233", "111222", "121212", "520520", "5201314", "abc123", "abcdef",
            "abcabc", "a12345", "a123456", "qwerty", "qwertyui", "qazwsx", "asdfgh", "zxcvbn",
            "password", "passw0rd", "iloveyou", "admin123", "000000", "888888", "666666"
    };

    /**
     * Compared with fileExtension's result, so entries must be lower case and without the dot.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "avi", "mov", "mkv", "wmv",
            "rm", "rmvb", "flv", "mpg", "mpeg"};

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "amr", "aac", "wav", "ogg", "m4a",
            "wma", "mid", "midi"};

    /**
     * Extensions that the file chooser hides when filtering: system, executable and temporary
     * files.
     */
    private static final String[] FILTERED_EXTENSIONS = {"so", "dex", "odex", "class", "tmp",
            "temp", "log", "db", "nomedia", "exe", "bat", "sh"};

    /**
     * Set by init; context() falls back to MForceApp.getInstance when init has not run.
     */
    private static Context appContext;

    /**
     * Made on first use by handler(). resetState reads the field directly and does nothing while
     * it is null.
     */
    private static Handler handler;

    private NetworkUtils2() {
    }

    /* ------------------------------------------------------------------ */
    /* Network state                                                       */
    /* ------------------------------------------------------------------ */

    /**
     * Keeps the application context for the helpers that are called without one.
     */
    public static void init(MForceApp app) {
        // The application context lives as long as the process, so holding it in a static field
        // keeps no screen alive.
        appContext = app.getApplicationContext();
    }

    private static Context context() {
        if (appContext == null) {
            appContext = MForceApp.getInstance();
        }
        return appContext;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The service is looked up through the application context, whatever kind of context
            // is passed.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            AppLogger.logError(TAG, "getActiveNetworkInfo error.", e);
            return null;
        }
    }

    /**
     * A null context counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A mobile network that is still connecting gives false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0: no network, 1: wifi, 2: mobile, 3: another connected type.
     */
    public static int getConnectStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Connected types other than wifi and mobile, such as ethernet, give 3. These codes differ
        // from NetworkUtils.getConnectStatus.
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }

    private static void registerConnectivity(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            // A null context or receiver registers nothing, silently.
            context.registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void unregisterConnectivity(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            // Unregistering twice, or unregistering a receiver never registered, throws
            // IllegalArgumentException; catching it lets callers unregister unconditionally.
            // Removal goes by receiver, not filter, so every unregister form works for both
            // register methods.
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered, or already unregistered
                AppLogger.logWarning(TAG, "receiver was not registered.");
            }
        }
    }

    public static void registerListener(Context context, BroadcastReceiver receiver) {
        registerConnectivity(context, receiver);
    }

    /** Also hears MqttManager's announcement of each change of the push channel's status. */
    public static void registerNetworkListener(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // A receiver registered here gets both actions and must check the intent's action to
            // tell them apart.
            filter.addAction("cn.soldalix.mforce.action.MQTT_CONNECT_STATUS_CHANGED");
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterListener(Context context, BroadcastReceiver receiver) {
        unregisterConnectivity(context, receiver);
    }

    public static void unregisterNetworkListener(Context context, BroadcastReceiver receiver) {
        unregisterConnectivity(context, receiver);
    }

    public static void unregisterConnectReceiver(Context context, BroadcastReceiver receiver) {
        unregisterConnectivity(context, receiver);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregisterConnectivity(context, receiver);
    }

    /**
     * Synchronized, so two first callers on different threads share one handler. It is bound to
     * the main looper whichever thread creates it.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void toast(Context context, int resId) {
        if (context != null) {
            // Toast.makeText needs a thread with a Looper, so call these on the main thread.
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    private static void toast(Context context, CharSequence text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the broken-network message when there is no network. Returns whether there is one.
     */
    public static boolean checkNetwork(Activity activity) {
        boolean available = isNetworkAvailable(activity);
        if (!available) {
            // A null activity gives false and no toast.
            toast(activity, R.string.connect_status_network_broken);
        }
        return available;
    }

    public static boolean checkOnStart(Activity activity) {
        return checkNetwork(activity);
    }

    /**
     * Signs the current account out, then hands on to the callback: the service's logout on a
     * thread of its own (LogoutThread), then on the main thread LogoutNavigationRunnable clears
     * the account and, with navigateToLogin, opens Login (the trial list for a trial account) and
     * finishes the other screens. checkExperience also resets the trial's all-apps menu flag.
     * This form opens Login.
     */
    public static void checkNetworkThen(Activity activity, CompletionCallback callback,
            boolean checkExperience) {
        // This form always opens Login.
        checkNetworkThen(activity, true, callback, checkExperience);
    }

    public static void checkNetworkThen(Activity activity, boolean navigateToLogin,
            CompletionCallback callback, boolean checkExperience) {
        // The user id is read here, on the calling thread, so the logout is for the account signed
        // in at the call. The activity must not be null. The handler given is the one resetState
        // clears.
        new LogoutThread(new LogoutFinishCallback(handler(), activity.getApplicationContext(),
                UserInfo.getInstance().getUserId(), navigateToLogin, activity, checkExperience,
                callback)).start();
    }

    /**
     * Signs out without opening Login: the callback goes on from there.
     */
    public static void checkNetworkAndRun(Activity activity, CompletionCallback callback,
            boolean checkExperience) {
        checkNetworkThen(activity, false, callback, checkExperience);
    }

    public static void requestData(Activity activity, CompletionCallback callback,
            boolean checkExperience) {
        checkNetworkThen(activity, callback, checkExperience);
    }

    /**
     * Drops the work still waiting on this class's main-thread handler, so none runs after logout.
     */
    public static void resetState(Context context) {
        // The context is not read. While the field is null, no work has been posted through this
        // handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void onLogout(Context context) {
        resetState(context);
    }

    /* ------------------------------------------------------------------ */
    /* Outgoing messages                                                   */
    /* ------------------------------------------------------------------ */

    /**
     * Writes the sender into the message: the current user id and, as client id, the user's
     * real name. The other fields are left as they are. Null is ignored.
     */
    public static void fillHeader(MqttMessage message) {
        if (message == null) {
            return;
        }
        UserInfo user = UserInfo.getInstance();
        // Values already in the message are overwritten.
        message.setFromUserId(user.getUserId());
        message.setFromClientId(user.getRealName());
    }

    public static void prepareMessage(MqttMessage message) {
        fillHeader(message);
    }

    /**
     * Like the other forms around it, this only fills the header; nothing is sent or queued here.
     */
    public static void send(MqttMessage message) {
        fillHeader(message);
    }

    public static void initMessage(MqttMessage message) {
        fillHeader(message);
    }

    public static void fillCommonFields(MqttMessage message) {
        fillHeader(message);
    }

    public static void fillMessageHeader(MqttMessage message) {
        fillHeader(message);
    }

    public static void fillDefaults(MqttMessage message) {
        fillHeader(message);
    }

    public static void prepare(MqttMessage message) {
        fillHeader(message);
    }

    public static void attachNetworkInfo(MqttMessage message) {
        fillHeader(message);
    }

    public static void attachCommonFields(MqttMessage message) {
        fillHeader(message);
    }

    public static void applyDefaults(MqttMessage message) {
        fillHeader(message);
    }

    public static void fillCommonParams(MqttMessage message) {
        fillHeader(message);
    }

    public static void fillNetworkInfo(MqttMessage message) {
        fillHeader(message);
    }

    public static void prepareContent(MqttMessage message) {
        fillHeader(message);
    }

    public static void submit(MqttMessage message) {
        fillHeader(message);
    }

    public static void submitMessage(MqttMessage message) {
        fillHeader(message);
    }

    public static void sendMessage(MqttMessage message) {
        fillHeader(message);
    }

    /**
     * The message itself when it has the type, else the first child (depth first) that has it,
     * else null.
     */
    public static MqttMessage findByType(MqttMessage message, String type) {
        if (message == null) {
            return null;
        }
        // A null type matches nothing, so the whole tree is searched and null is returned. A
        // message with no type is never matched.
        if (type != null && type.equals(message.getType())) {
            return message;
        }
        List<MqttMessage> children = message.getChildren();
        if (children != null) {
            // Children are searched in list order, each subtree fully before the next.
            for (MqttMessage child : children) {
                MqttMessage found = findByType(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MqttMessage attachMessageType(MqttMessage message, String type) {
        return findByType(message, type);
    }

    /**
     * Nothing is sent and nothing waits: this is the same search as findByType.
     */
    public static MqttMessage sendAndWait(MqttMessage message, String type) {
        return findByType(message, type);
    }

    /**
     * App messages of numeric app ids are merged into one block; system topics and ids that are
     * not plain numbers are delivered one by one.
     */
    public static boolean canMergeMessages(String groupKey) {
        return !StringUtil.isEmpty(groupKey) && StringUtil.isDigits(groupKey);
    }

    /* ------------------------------------------------------------------ */
    /* Request results                                                     */
    /* ------------------------------------------------------------------ */

    /**
     * The text for a failed request: the server's message when the answer carries one, else the
     * text for the failure status (no network, timeout, or a plain failure).
     */
    public static String getErrorMessage(Context context, Result result) {
        // With a null context the text is null, and showError then shows nothing.
        if (context == null) {
            return null;
        }
        if (result != null) {
            Object data = result.getData();
            // A non-empty server message wins over the status, whatever the status is.
            if (data instanceof BaseResp) {
                String msg = ((BaseResp) data).getMsg();
                if (!StringUtil.isEmpty(msg)) {
                    return msg;
                }
            }
            switch (result.getStatus()) {
                case -1:
                    // The -1 text depends on the network at display time: with a network it reads
                    // as a server error, without one as a broken network.
                    return context.getString(isNetworkAvailable(context)
                            ? R.string.connect_status_server_error
                            : R.string.connect_status_network_broken);
                // -3 and -4 share the timeout text. Any other status, and a null result, fall
                // through to the plain failure text.
                case -3:
                case -4:
                    return context.getString(R.string.action_timeout);
                default:
                    break;
            }
        }
        return context.getString(R.string.action_failed);
    }

    public static void showError(Context context, Result result) {
        toast(context, getErrorMessage(context, result));
    }

    public static void handleError(Context context, Result result) {
        showError(context, result);
    }

    public static void showRequestError(Context context, Result result) {
        showError(context, result);
    }

    public static void showResultError(Context context, Result result) {
        showError(context, result);
    }

    public static void handleResultError(Context context, Result result) {
        showError(context, result);
    }

    public static void handleCommonResult(Context context, Result result) {
        showError(context, result);
    }

    public static void handleErrorResult(Context context, Result result) {
        showError(context, result);
    }

    public static void handleFailure(Context context, Result result) {
        showError(context, result);
    }

    public static void handleRequestError(Context context, Result result) {
        showError(context, result);
    }

    public static void handleResult(Context context, Result result) {
        showError(context, result);
    }

    /* ------------------------------------------------------------------ */
    /* Files                                                               */
    /* ------------------------------------------------------------------ */

    public static boolean isStorageReady(Context context) {
        // The context is not read; only the state of the primary external storage counts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isMediaReady(Context context) {
        return isStorageReady(context);
    }

    /**
     * Lower-case extension without the dot, or "" when there is none. "a/b.JPG" gives "jpg".
     */
    public static String fileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Both separators count, so a dot in a folder name is never taken for the extension.
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        // A leading dot still lies after any separator, so ".nomedia" gives "nomedia"; this is how
        // the list entry "nomedia" can match. "a." and "dir.v2/file" give "".
        if (dot <= slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getFileExtension(String fileName) {
        return fileExtension(fileName);
    }

    private static boolean hasExtension(String fileName, String[] extensions) {
        // A name without an extension gives "", which matches no entry.
        String ext = fileExtension(fileName);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isFilteredFile(String path) {
        if (path == null) {
            // A null path counts as filtered, so it is hidden.
            return true;
        }
        String name = new File(path).getName();
        // Every dot-file is hidden, whatever its extension.
        return name.startsWith(".") || hasExtension(name, FILTERED_EXTENSIONS);
    }

    public static String getMimeType(String fileName) {
        return FileUtils.getMimeType(fileName);
    }

    /**
     * Icon for a file, by extension; takes an extension ("doc") or a file name ("a.doc").
     */
    public static int getFileIconRes(String nameOrExtension) {
        String ext = nameOrExtension == null ? "" : nameOrExtension.toLowerCase(Locale.US);
        // A bare extension such as "DOC" has no dot or slash and is kept as it is; "a.tar.gz" is
        // cut down to "gz" and gets the archive icon.
        if (ext.indexOf('.') >= 0 || ext.indexOf('/') >= 0) {
            ext = fileExtension(ext);
        }
        // ext is already lower case, and the "." prefix makes fileExtension hand it back
        // unchanged. So "PNG" ends as "png", and an empty ext matches no list.
        if (hasExtension("." + ext, IMAGE_EXTENSIONS)) {
            return R.drawable.ic_file_image;
        }
        if (hasExtension("." + ext, AUDIO_EXTENSIONS)) {
            return R.drawable.ic_file_audio;
        }
        if (hasExtension("." + ext, VIDEO_EXTENSIONS)) {
            return R.drawable.ic_video;
        }
        if ("doc".equals(ext) || "docx".equals(ext) || "wps".equals(ext)) {
            return R.drawable.ic_file_doc;
        }
        if ("xls".equals(ext) || "xlsx".equals(ext) || "et".equals(ext)) {
            return R.drawable.ic_file_xls;
        }
        if ("ppt".equals(ext) || "pptx".equals(ext) || "dps".equals(ext)) {
            return R.drawable.ic_file_ppt;
        }
        if ("pdf".equals(ext)) {
            return R.drawable.ic_file_pdf;
        }
        if ("txt".equals(ext) || "log".equals(ext)) {
            return R.drawable.ic_file_txt;
        }
        if ("zip".equals(ext) || "rar".equals(ext) || "7z".equals(ext) || "gz".equals(ext)) {
            return R.drawable.ic_file_zip;
        }
        if ("apk".equals(ext)) {
            return R.drawable.ic_file_apk;
        }
        return R.drawable.ic_file;
    }

    public static int extensionIcon(String extension) {
        return getFileIconRes(extension);
    }

    /**
     * Sizes in B, KB, MB or GB with at most one decimal: 512 gives "512B", 1536 gives "1.5KB".
     */
    public static String formatSize(long size) {
        // Negative sizes print as "0B".
        if (size < 0) {
            size = 0;
        }
        if (size < 1024L) {
            return size + "B";
        }
        double value = size / 1024.0;
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // The scale stops at TB, so larger sizes stay in TB: 2^52 bytes gives "4096TB".
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        // Rounding happens after the unit is fixed. 1048575 bytes is 1023.999 KB and prints as
        // "1024KB", not "1MB". A trailing ".0" is dropped, so 1048576 gives "1MB".
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /**
     * A name safe for the local file system: path separators and reserved characters become '_'.
     */
    public static String toLocalName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Each reserved character and each blank becomes one '_': "a b:c.txt" gives "a_b_c.txt".
        return fileName.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * Photos are stored as JPEG, so a photo name gets the ".jpg" extension unless it already has
     * an image extension.
     */
    public static String normalizeFileName(String fileName) {
        // Empty names are returned unchanged, without ".jpg".
        if (StringUtil.isEmpty(fileName)) {
            return fileName;
        }
        String name = toLocalName(fileName);
        // Checked after toLocalName and ignoring case, so "A.PNG" is kept as it is.
        if (isImageFile(name)) {
            return name;
        }
        // dot > 0 keeps a leading dot as part of the name: "scan.pdf" gives "scan.jpg", "photo"
        // gives "photo.jpg", and ".x" gives ".x.jpg".
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name + ".jpg";
    }

    public static String formatFileName(String fileName) {
        return normalizeFileName(fileName);
    }

    /**
     * Path of the named file in the download folder; null without external storage.
     */
    public static String getLocalPath(Context context, String fileName) {
        // The context is not read.
        File dir = MForceApp.getDownloadDir();
        if (dir == null || fileName == null) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /* ------------------------------------------------------------------ */
    /* Durations and dates                                                 */
    /* ------------------------------------------------------------------ */

    /**
     * Audio lengths are stored in milliseconds; whole seconds, rounded up, at least 1 for any
     * positive length.
     */
    public static int getAudioDuration(long length) {
        if (length <= 0) {
            return 0;
        }
        // Rounded up: 1 ms gives 1, 1000 gives 1, 1001 gives 2.
        return (int) ((length + 999L) / 1000L);
    }

    public static int durationSeconds(long length) {
        return getAudioDuration(length);
    }

    public static int toSeconds(long length) {
        return getAudioDuration(length);
    }

    public static int toVoiceSeconds(long length) {
        return getAudioDuration(length);
    }

    private static long startOfToday() {
        // Local midnight, by the device clock and the default time zone.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * True for a day before today; today itself is not past.
     */
    public static boolean isPastDate(long time) {
        return time < startOfToday();
    }

    public static boolean isPastTime(Date date) {
        // Strictly before the current instant. A null date is not past.
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    public static boolean isThisWeek(long time) {
        Calendar c = Calendar.getInstance();
        // Weeks start on Monday in both calendars. The minimal days of week 1 still come from the
        // default locale, and both calendars use the default time zone.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        int year = c.get(Calendar.YEAR);
        Calendar t = Calendar.getInstance();
        t.setFirstDayOfWeek(Calendar.MONDAY);
        t.setTimeInMillis(time);
        int tYear = t.get(Calendar.YEAR);
        int tWeek = t.get(Calendar.WEEK_OF_YEAR);
        // the last days of December can belong to week 1 of the next year
        if (tWeek == 1 && t.get(Calendar.MONTH) == Calendar.DECEMBER) {
            tYear++;
        }
        if (week == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        }
        return week == tWeek && year == tYear;
    }

    /* ------------------------------------------------------------------ */
    /* Input checks                                                        */
    /* ------------------------------------------------------------------ */

    public static boolean isEmail(String s) {
        return s != null && EMAIL_PATTERN.matcher(s.trim()).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    public static boolean isMobileNumber(String s) {
        // Normalized first, so "+86 138-0013-8000" passes, while another country prefix is kept
        // and fails the pattern.
        return s != null && MOBILE_PATTERN.matcher(normalizeMobile(s)).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_PATTERN.matcher(s.trim()).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && Patterns.WEB_URL.matcher(s.trim()).matches();
    }

    public static boolean isWebUrl(String s) {
        return isUrl(s);
    }

    public static boolean containsUrl(String s) {
        // find() rather than matches(): a web address anywhere in the untrimmed text counts.
        return s != null && Patterns.WEB_URL.matcher(s).find();
    }

    public static boolean isDigitLetterOrChinese(String s) {
        return s != null && DIGIT_LETTER_CHINESE.matcher(s).matches();
    }

    /**
     * Printable ASCII only (letters, digits, symbols and the space, which is checked on its own
     * afterwards).
     */
    public static boolean isLegalString(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The range is 0x20 to 0x7e inclusive. The space passes; tabs, line breaks and any
            // non-ASCII character, such as Chinese, fail. The empty string passes.
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLegalPassword(String s) {
        return isLegalString(s);
    }

    public static boolean passwordIsValid(String s) {
        return isLegalString(s);
    }

    /**
     * True when every character is the same one, as in "aaaaaa".
     */
    public static boolean isAllSameChar(String s) {
        // Fewer than two characters never count: "" and "a" give false, "aa" gives true.
        if (s == null || s.length() < 2) {
            return false;
        }
        char first = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != first) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsSameChars(String s) {
        return isAllSameChar(s);
    }

    public static boolean hasSameCharRepeated(String s) {
        return isAllSameChar(s);
    }

    public static boolean isCommonPassword(String s) {
        if (s == null) {
            return false;
        }
        // The entries are lower case, so "QWERTY" matches. Locale.US keeps "I" from lower-casing
        // differently under a Turkish device locale.
        String lower = s.toLowerCase(Locale.US);
        for (String p : COMMON_PASSWORDS) {
            if (p.equals(lower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes blanks and the separators people type into numbers: "138 0013-8000" gives
     * "13800138000".
     */
    public static String stripSpaces(String s) {
        if (s == null) {
            return "";
        }
        // Removes every whitespace character, '-', '(' and ')': "(010) 6552-1234" gives
        // "01065521234". Null gives "".
        return s.replaceAll("[\\s\\-()]", "");
    }

    public static String normalizePhone(String s) {
        return stripSpaces(s);
    }

    /**
     * Digits of a mobile number without the country prefix: "+86 138-0013-8000" gives
     * "13800138000".
     */
    public static String normalizeMobile(String s) {
        String n = stripSpaces(s);
        // Blanks and dashes are already gone, so "+86 138..." is caught here. "+86" is tested
        // before "0086".
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return n;
    }

    /**
     * The first dialable number in a text such as "Tel: 400-800-1234", as "400-800-1234"; the
     * whole trimmed text when none is found.
     */
    public static String extractPhoneNumber(String text) {
        if (text == null) {
            return "";
        }
        // A match needs at least four characters (a digit, two digits or dashes, a digit), and a
        // blank ends it. "110" is not found; "010 1234 5678" gives "1234".
        Matcher m = Pattern.compile("[+]?[0-9][0-9\\-]{2,}[0-9]").matcher(text);
        if (m.find()) {
            return m.group();
        }
        return text.trim();
    }

    public static String formatPhoneNumber(String text) {
        return extractPhoneNumber(text);
    }

    /**
     * Weight of a character in width-limited input: 1 for ASCII, 2 for others.
     */
    public static int getCharCodeCount(char c) {
        // Counts UTF-16 units: a character outside the basic plane, such as most emoji, is two
        // units and weighs 4. "ab中" weighs 4.
        return c < 0x80 ? 1 : 2;
    }

    public static int getTextCharCodeCount(CharSequence text) {
        int count = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                count += getCharCodeCount(text.charAt(i));
            }
        }
        return count;
    }

    public static int getDoubleByteLength(CharSequence text) {
        return getTextCharCodeCount(text);
    }

    /* ------------------------------------------------------------------ */
    /* Edit texts and keyboard                                             */
    /* ------------------------------------------------------------------ */

    /**
     * Accepts only characters of account names: letters, digits, '@', '.', '_' and '-'.
     */
    public static void setAccountInputFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter accountFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                // Under the InputFilter contract, returning null keeps the inserted text as it is.
                // The builder starts only at the first dropped character and holds what was
                // accepted before it. Pasting "a b#c" yields "abc".
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!ACCOUNT_CHAR.matcher(String.valueOf(c)).matches()) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        // The existing filters are kept and run before this one. Each call appends another copy.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = accountFilter;
        editText.setFilters(filters);
    }

    public static void setupAccountInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // The e-mail variation gives a keyboard with '@' at hand. The filter still drops anything
        // else typed or pasted.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setAccountInputFilter(editText);
    }

    public static void setupPhoneInput(TextView view) {
        if (view != null) {
            view.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    public static void setPhoneKeyboard(TextView view) {
        setupPhoneInput(view);
    }

    public static void setupEditText(TextView view) {
        if (view != null) {
            // TYPE_CLASS_NUMBER without the signed or decimal flags offers digits only.
            view.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus comes first because the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardDelayed(final EditText editText) {
        if (editText == null) {
            return;
        }
        // Posted through the view, so it runs on the main thread 300 ms later, even when called
        // from another thread.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        }, 300L);
    }

    public static int dipToPx(Context context, float dip) {
        return UiUtil.dipToPx(context, dip);
    }

    /* ------------------------------------------------------------------ */
    /* Clipboard and dialogs                                               */
    /* ------------------------------------------------------------------ */

    public static void copyText(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip gets no label.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        copyText(context, text);
    }

    /**
     * The text put on the clipboard: image tags and surrounding blanks removed.
     */
    public static String getCopyText(String text) {
        if (text == null) {
            return null;
        }
        // Tags are removed before trimming, so "{/i_3} hi " gives "hi".
        return IMAGE_TAG_PATTERN.matcher(text).replaceAll("").trim();
    }

    /**
     * Account and card numbers are copied without their grouping blanks.
     */
    public static String formatCopyText(String text) {
        // Inner blanks go too: "6222 0000 1111" gives "622200001111".
        return text == null ? null : text.replaceAll("\\s", "");
    }

    /**
     * Yes runs the listener, No just closes.
     */
    public static AlertDialog buildConfirmDialog(Context context,
            DialogInterface.OnClickListener listener) {
        // Every form, whatever its name, asks the clear-all question. With a null listener, Yes
        // also only closes.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.clear_all_confirm)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .create();
    }

    public static AlertDialog createClearDialog(Context context,
            DialogInterface.OnClickListener listener) {
        return buildConfirmDialog(context, listener);
    }

    public static AlertDialog createConfirmDialog(Context context,
            DialogInterface.OnClickListener listener) {
        return buildConfirmDialog(context, listener);
    }

    /* ------------------------------------------------------------------ */
    /* Text display                                                        */
    /* ------------------------------------------------------------------ */

    /**
     * Replaces each image tag "{/i_N}" by "[label]".
     */
    public static String replaceImageTags(String text, String imageLabel) {
        if (text == null) {
            return null;
        }
        // quoteReplacement keeps '$' and '\' in the label literal instead of reading them as group
        // references. A null label gives "[null]".
        return IMAGE_TAG_PATTERN.matcher(text)
                .replaceAll(Matcher.quoteReplacement("[" + imageLabel + "]"));
    }

    public static String buildMediaPreview(String code, String imageLabel) {
        return replaceImageTags(code, imageLabel);
    }

    public static String buildImageUrl(String content, String imageLabel) {
        return replaceImageTags(content, imageLabel);
    }

    public static String formatContent(String content, String imageLabel) {
        return replaceImageTags(content, imageLabel);
    }

    public static String formatContent(Context context, String content) {
        // The context must not be null; the label comes from R.string.media_image.
        return replaceImageTags(content, context.getString(R.string.media_image));
    }

    public static String formatPreview(Context context, String preview) {
        return formatContent(context, preview);
    }

    public static String formatSubtitle(Context context, String subtitle) {
        return formatContent(context, subtitle);
    }

    /**
     * Label of a media subtype: 0 photo, 1 audio, 2 video, anything else a file.
     */
    public static int getContentTypeRes(int subType) {
        // 5, 7 and 8 share the labels of 0, 1 and 2.
        switch (subType) {
            case 0:
            case 5:
                return R.string.media_image;
            case 1:
            case 7:
                return R.string.media_audio;
            case 2:
            case 8:
                return R.string.media_video;
            default:
                return R.string.media_file;
        }
    }

    /**
     * Label of a message content type: "2" is a location, "1" a picture, "3" a voice, "4" a
     * video, "5" a file; other types have no label ("").
     */
    public static String getContentTypeText(Context context, String contentType) {
        int type;
        try {
            // Integer.parseInt throws NumberFormatException for null and for " 1" with blanks, so
            // both give "". The numbering differs from getContentTypeRes: here 1 is a picture and
            // 5 a file.
            type = Integer.parseInt(contentType);
        } catch (NumberFormatException e) {
            return "";
        }
        switch (type) {
            case 1:
                return context.getString(R.string.media_image);
            case 2:
                return context.getString(R.string.content_location);
            case 3:
                return context.getString(R.string.media_audio);
            case 4:
                return context.getString(R.string.media_video);
            case 5:
                return context.getString(R.string.media_file);
            default:
                return "";
        }
    }

    public static String getContentTypeLabel(Context context, String contentType) {
        return getContentTypeText(context, contentType);
    }

    /**
     * Shows the text with web addresses, e-mail addresses and phone numbers as links.
     */
    public static void setTextWithLinks(Context context, TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        // Null becomes "", so the view never holds null text.
        view.setText(text == null ? "" : text);
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Without LinkMovementMethod the link spans are drawn, but taps on them do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showText(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void setMessageText(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void setSpannableText(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void setSpannedText(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void setText(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void setMediaPreview(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void bindContent(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    public static void loadImage(Context context, TextView view, CharSequence text) {
        setTextWithLinks(context, view, text);
    }

    /**
     * With links, addresses in the text become links; the copy menu is left to the caller.
     */
    public static void showRichText(Context context, TextView view, CharSequence text,
            boolean selectable, boolean links, Object owner) {
        if (view == null) {
            return;
        }
        if (links) {
            setTextWithLinks(context, view, text);
        } else {
            view.setText(text == null ? "" : text);
        }
        view.setTextIsSelectable(selectable);
    }
}
