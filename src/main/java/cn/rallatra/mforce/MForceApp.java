/*
 * Application subclass that, in every process except the one named with ":bdmap", stores itself as
 * the static instance at onCreate. There it installs a crash handler, builds the image loader,
 * starts the core service, sets the HTTP user-agent and Device-Info headers, and registers a
 * network receiver. Static helpers then reach shared state through instance. Broadcasts go through
 * dispatchIntent to listeners kept in two mirrored maps under receiverLock. Transfer progress is
 * queued by postProgress onto a background HandlerThread, whose handleMessage calls progress
 * listeners under listenerLock. Storage directories on external storage are created lazily and
 * cached in static fields.
 */
package cn.rallatra.mforce;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.rallatra.android.DebugMode;
import cn.rallatra.android.framework.http.HttpConnector;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.services.CoreService;
import cn.rallatra.mforce.logic.services.ICoreService;
import cn.rallatra.mforce.logic.transport.AuthImageDownloader;
import cn.rallatra.mforce.logic.transport.UrlFileNameGenerator;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class MForceApp extends Application implements Handler.Callback {
	public static final String BDMAP_PROCESS_NAME = ":bdmap";
	public static final String TAG = "MForceApp";
	/**
	 * Assigned in onCreate only after the ":bdmap" check, so in that process it stays null while
	 * the static listener and directory helpers dereference it.
	 */
	static MForceApp instance;

	private static boolean enabled = true;
	/**
	 * Each lock is a fresh String object built at runtime, so no code synchronizing on an equal
	 * string literal shares its monitor.
	 */
	static final Object receiverLock = UUID.randomUUID().toString();
	private static final Object listenerLock = UUID.randomUUID().toString();
	private static File userDataDir;
	// 应用相关的文件或目录
	private static File externalFilesDir;
	private static File sharedCacheDir;
	// 图像加载器
	private static DiskCache imageDiskCache;
	/**
	 * imageLoader is built eagerly by initImageLoader; userImageLoader is built on first use by
	 * getUserImageLoader.
	 */
	private static com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private static com.nostra13.universalimageloader.core.ImageLoader userImageLoader;
	// 当前活动的activity
	private static WeakReference<Activity> activeActivity;
	private static boolean ready;
	private static boolean debugMode = false;
	// 核心服务接口和连接
	ICoreService coreService;
	private MForceServiceConnection coreServiceConnection;
	// 系统广播接收器
	private NetworkReceiver systemReceiver;
	// 应用回调
	ServiceCallback serviceCallback;
	boolean serviceBound;
	// 广播接收的监听器
	HashMap<String, List<IntentHandler>> actionListeners;
	private HashMap<IntentHandler, List<String>> listenerActions;
	// Thread
	private HandlerThread handlerThread;
	Handler handler;
	boolean mainProcess;
	boolean initFlag;

	private String userAgent;
	// 通过 handler 分发事件的监听器
	private ArrayList<EventListener> progressListeners;

	// 图片的加载
	private AuthImageDownloader imageDownloader;
	private AuthImageDownloader userImageDownloader;

	public static com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static DiskCache getImageDiskCache() {
		return imageDiskCache;
	}

	/**
	 * Double-checked lazy creation with a 3 MB memory cache, 5 threads and a disk cache in the
	 * external files "image" directory; while external storage is unavailable it returns null and
	 * retries on the next call.
	 */
	public static com.nostra13.universalimageloader.core.ImageLoader getUserImageLoader() {

		if (userImageLoader == null) {
			synchronized (MForceApp.class) {
				if (userImageLoader == null) {
					if (getExternalFilesDir() != null) {
						com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(
								instance).memoryCache(
								new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(3 * 1024 * 1024))
								.threadPoolSize(5).a();
						// Takes the user agent current at creation; refreshUserAgent pushes later
						// values to this downloader.
						instance.userImageDownloader = new AuthImageDownloader(
								instance.userAgent, HttpConnector.connectTimeout,
								HttpConnector.socketTimeout);
						config.imageDownloader(instance.userImageDownloader);
						config.defaultDisplayImageOptions(ImageDisplay.getPictureOptions());
						config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(MForceApp.getExternalSubDir("image"),
								new UrlFileNameGenerator()));
						com.nostra13.universalimageloader.core.ImageLoader imageLoader = new com.nostra13.universalimageloader.core.ImageLoader();
						imageLoader.init(config.build());
						userImageLoader = imageLoader;
					}
				}
			}
		}
		return userImageLoader;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static MForceApp getInstance() {
		return instance;
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	/**
	 * Appends the user id to the device string, e.g. userId "42" gives buildDeviceInfo(...) +
	 * ";uid=[42]".
	 */
	private static String buildUserAgent(Context context, String userId)
			throws NameNotFoundException {
		StringBuilder builder = new StringBuilder(buildDeviceInfo(context));
		builder.append(";uid=[").append(userId).append("]");
		return builder.toString();
	}

	public static void setCurrentActivity(Activity activity) {
		// A new WeakReference is made only when the tracked activity changes; the weak hold lets a
		// finished activity be collected, after which hasActiveTask returns false.
		if (activeActivity == null || activeActivity.get() != activity) {
			activeActivity = new WeakReference<Activity>(activity);
		}
	}

	// 将广播分发给注册了该 action 的监听器
	void dispatchIntent(Intent intent) {
		// A null or empty map means nothing was registered. Handlers run synchronously on the
		// calling thread while receiverLock is held.
		if (actionListeners != null && !actionListeners.isEmpty()) {
			String action = intent.getAction();
			if (action != null) {
				synchronized (receiverLock) {
					List<IntentHandler> listeners = actionListeners.get(action);
					if (listeners != null && !listeners.isEmpty()) {
						for (IntentHandler listener : listeners) {
							listener.handleIntent(intent);
						}
					}
				}
			}
		}
	}

	// 交给 handler 线程通知监听器
	void postProgress(String direction, String fileName, long fileSize,
			long length, long total) {
		// handleMessage unboxes indices 2 to 4 as Long and reads index 1 as the file name, so this
		// array order must stay in step with it.
		Object[] extras = { direction, fileName, fileSize, length, total };
		// What 0 selects the only case in handleMessage; handler is created by startCoreService
		// only in the main process.
		handler.obtainMessage(0, extras).sendToTarget();
	}

	/**
	 * Removes the listener from every action it was registered for; per-action lists are left in
	 * the map even when emptied. A duplicate registration is removed fully: L added twice for "A"
	 * gives A:[L, L] and L:[A, A], and the loop visits "A" twice, removing one L each time.
	 */
	public static synchronized void removeListener(IntentHandler listener) {
		synchronized (receiverLock) {
			if (instance.listenerActions != null) {
				List<String> actions = instance.listenerActions.get(listener);
				instance.listenerActions.remove(listener);
				if (actions != null && !actions.isEmpty()) {
					if (instance.actionListeners != null) {
						Iterator<String> iterator = actions.iterator();
						while (iterator.hasNext()) {
							String action = iterator.next();
							List<IntentHandler> actionListener = instance.actionListeners
									.get(action);
							if (actionListener != null) {
								actionListener.remove(listener);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * No duplicate check is made, so registering the same listener and action twice delivers each
	 * matching broadcast twice.
	 */
	public static synchronized void addListener(IntentHandler listener,
			String action) {
		synchronized (receiverLock) {
			if (instance.actionListeners == null) {
				instance.actionListeners = new HashMap<String, List<IntentHandler>>();
			}
			if (instance.listenerActions == null) {
				instance.listenerActions = new HashMap<IntentHandler, List<String>>();
			}
			List<IntentHandler> intentListeners = instance.actionListeners
					.get(action);
			if (intentListeners == null) {
				intentListeners = new ArrayList<IntentHandler>();
				instance.actionListeners.put(action, intentListeners);
			}
			intentListeners.add(listener);
			List<String> actions = instance.listenerActions.get(listener);
			if (actions == null) {
				actions = new ArrayList<String>();
				instance.listenerActions.put(listener, actions);
			}
			actions.add(action);
		}
	}

	public static synchronized void addProgressListener(EventListener listener) {
		synchronized (listenerLock) {
			ArrayList<EventListener> listeners = MForceApp.instance.progressListeners;
			if (listeners == null) {
				listeners = new ArrayList<EventListener>();
				MForceApp.instance.progressListeners = listeners;
			}
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Looks up the entry for this pid and compares its process name; returns false when the names
	 * differ or this pid isn't in the list.
	 */
	private boolean isProcessNamed(String name) {
		ActivityManager mng = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = mng.getRunningAppProcesses();
		int currentPid = android.os.Process.myPid();
		for (RunningAppProcessInfo procInfo : procList) {
			if (procInfo.pid == currentPid) {
				if (StringUtil.equalsNonNull(procInfo.processName, name))
					return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Returns null and logs a warning when external storage is unavailable; the mkdirs result
	 * isn't checked, as the directory may already exist.
	 */
	private static File getExternalSubDir(String scope) {
		File externalFilesDir = getExternalFilesDir();
		File subDir = null;
		if (externalFilesDir == null) {
			AppLogger.logWarning(TAG, "extern files dir is Null.");
		} else {
			subDir = new File(externalFilesDir, scope);
			subDir.mkdirs();
		}
		return subDir;
	}

	/**
	 * 返回包含应用版本、屏幕和机型信息的描述串，版本名中空格之后的部分会被去掉
	 * 
	 * @throws NameNotFoundException
	 */
	private static String buildDeviceInfo(Context context)
			throws NameNotFoundException {
		// Produces e.g.
		// "version=[T(2.3.1_57)/Android(4.4)];screen=[w:720,h:1280];info=[identify:<package>];model=[M]",
		// where T is the service title.
		PickerBridge appService = AppConfig.defaultService;
		String packageName = context.getPackageName();
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(packageName, PackageManager.GET_META_DATA);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String version = packageInfo.versionName;
		// A version name "2.3.1 beta" becomes "2.3.1".
		if (version.indexOf(' ') >= 0) {
			version = version.substring(0, version.indexOf(' '));
		}
		String model = getDeviceModel();
		// A null model becomes empty so the format doesn't print "null".
		if (model == null) {
			model = "";
		}

		return String
				.format("version=[%s(%s_%d)/Android(%s)];screen=[w:%d,h:%d];info=[identify:%s];model=[%s]",
						appService.getTitle(), version,
						packageInfo.versionCode, Build.VERSION.RELEASE,
						metrics.widthPixels, metrics.heightPixels,
						packageInfo.packageName, model);
	}

	public static synchronized void removeProgressListener(
			EventListener listener) {
		synchronized (listenerLock) {
			if (MForceApp.instance.progressListeners != null) {
				MForceApp.instance.progressListeners.remove(listener);
			}
		}
	}

	/**
	 * Rebuilds the user agent from the current login state: with a token it includes the uid,
	 * otherwise only device info. On NameNotFoundException nothing is changed. The header is
	 * removed before it is added so only one MFUser-Agent value is sent.
	 */
	public static synchronized void refreshUserAgent() {
		UserInfo userInfo = UserInfo.getInstance();
		String token = userInfo.getToken();
		String userAgent = null;
		try {
			if (token != null) {
				userAgent = buildUserAgent(instance, userInfo.getUserId());
			} else {
				userAgent = buildDeviceInfo(instance);
			}
		} catch (NameNotFoundException e) {
		}
		if (userAgent != null) {
			instance.userAgent = userAgent;
			HttpConnector.setUserAgent(instance.userAgent);
			HttpConnector.removeHeader("MFUser-Agent");
			HttpConnector.addHeader("MFUser-Agent",
					instance.userAgent);

			if (instance.imageDownloader != null) {
				instance.imageDownloader.setUserAgent(instance.userAgent);
			}
			if (instance.userImageDownloader != null) {

				instance.userImageDownloader.setUserAgent(instance.userAgent);
			}
		}
	}

	/**
	 * startCoreService doesn't assign coreService itself, so this can still return null right
	 * after starting it; callers such as startCoreSync check for null.
	 */
	private synchronized ICoreService getCoreService() {
		if (coreService == null) {
			startCoreService();
		}
		return coreService;
	}

	public static ICoreService obtainCoreService() {
		return instance.getCoreService();
	}

	public static void releaseResources() {
	}

	public static void startCoreSync() {
		ICoreService service = instance.getCoreService();
		if (service != null) {
			try {
				// RemoteException is swallowed, so a failed call leaves the service in its
				// previous mode.
				service.setBackgroundMode(true);
			} catch (RemoteException e) {
			}
		}
	}

	public static void onSessionEnd() {
	}

	/**
	 * Keeps the model unchanged when it holds only ASCII letters, digits, whitespace and the
	 * listed punctuation; otherwise it is passed through StringUtil.escapeNonAscii. Null or empty
	 * is returned as is.
	 */
	private static String getDeviceModel() {
		String s = android.os.Build.MODEL;
		if (s != null && s.length() > 0
				&& !(Pattern.matches("[a-zA-Z0-9\\s~!@#$%^&*()\\-+=\\[\\]{};:,.<>?/]+", s))) {
			s = StringUtil.escapeNonAscii(s);
		}
		return s;
	}

	/**
	 * Builds <external>/Android/data/<package>/files, with a no-media marker in the package root;
	 * while no SD card is mounted it returns null and tries again next call.
	 */
	private static File getExternalFilesDir() {
		if (externalFilesDir == null) {
			synchronized (MForceApp.class) {
				if (externalFilesDir == null) {
					boolean mounted = FileUtil.isSdCardMounted();
					if (mounted) {
						File external = Environment
								.getExternalStorageDirectory();
						File appData = new File(external, "Android/data");
						File appRoot = new File(appData,
								instance.getPackageName());
						if (!appRoot.exists()) {
							appRoot.mkdirs();
						}
						FileUtil.createNoMedia(appRoot);
						File appDir = new File(appRoot, "files");
						if (!appDir.exists()) {
							appDir.mkdirs();
						}
						externalFilesDir = appDir;
					}
				}
			}
		}
		return externalFilesDir;
	}

	/**
	 * Lazily creates <external>/Soldalix.Mforce; null while no SD card is mounted.
	 */
	private static File getUserDataDir() {
		if (userDataDir == null) {
			synchronized (MForceApp.class) {
				if (userDataDir == null) {
					boolean mounted = FileUtil.isSdCardMounted();
					if (mounted) {
						File external = Environment
								.getExternalStorageDirectory();
						File userDataDir = new File(external,
								"Soldalix.Mforce");
						userDataDir.mkdirs();
						MForceApp.userDataDir = userDataDir;
					}
				}
			}
		}
		return userDataDir;
	}

	/**
	 * Cached after the first call; the no-media marker is written only when the package root had
	 * to be created here.
	 */
	public static File getSharedCacheDir() {
		File dir;
		if (sharedCacheDir != null) {
			dir = sharedCacheDir;
		} else {
			File external = Environment.getExternalStorageDirectory();
			File appRootDir = new File(new File(external, "Android/data"),
					instance.getPackageName());
			boolean b = !appRootDir.exists();
			if (b) {
				appRootDir.mkdirs();
				FileUtil.createNoMedia(appRootDir);
			}
			File cacheDir = new File(appRootDir, "cache");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			sharedCacheDir = cacheDir;
			dir = cacheDir;
		}
		return dir;
	}

	/**
	 * Only builds the path; initImageLoader is what creates this directory.
	 */
	public static File getImageDir() {
		return new File(getSharedCacheDir(), "image");
	}

	public static File getUserDataRoot() {
		return getUserDataDir();
	}

	public static File getDownloadDir() {
		File userData = getUserDataDir();
		if (userData == null) {
			AppLogger.logWarning(TAG, "user data dir is Null.");
		} else {
			userData = new File(userData, "download");
			userData.mkdirs();
		}
		return userData;
	}

	public static File getExternalFilesRoot() {
		return getExternalFilesDir();
	}

	public static File getImageFilesDir() {
		return getExternalSubDir("image");
	}

	public static void markReady() {
		ready = true;
	}

	/**
	 * True only when the tracked activity is still alive, is one of the two base activity types
	 * and reports started.
	 */
	public static boolean hasActiveTask() {
		Activity activityObj;
		if (MForceApp.activeActivity == null) {
			return false;
		} else {
			activityObj = MForceApp.activeActivity.get();
			if (activityObj == null) {
				return false;
			} else if (activityObj instanceof MFBaseActivity) {
				return ((MFBaseActivity) activityObj).isStarted();
			} else {
				if (activityObj instanceof MFBaseFragmentActivity) {
					return ((MFBaseFragmentActivity) activityObj).isStarted();
				}
				return false;
			}
		}
	}

	/**
	 * Returns 1 when resumed, 2 when started but not resumed, 3 when neither, and 0 when there is
	 * no live activity or it is not a base activity type.
	 */
	public static int getActivityState() {
		Activity activityObj;

		if (MForceApp.activeActivity == null) {
			return 0;
		} else {
			activityObj = MForceApp.activeActivity.get();
			if (activityObj == null) {
				return 0;
			} else if (activityObj instanceof MFBaseActivity) {
				MFBaseActivity activity = (MFBaseActivity) activityObj;
				return activity.isResumed() ? 1
						: (activity.isStarted() ? 2 : 3);
			} else {
				if (activityObj instanceof MFBaseFragmentActivity) {
					MFBaseFragmentActivity activity = (MFBaseFragmentActivity) activityObj;
					return activity.isResumed() ? 1
							: (activity.isStarted() ? 2 : 3);
				}
				return 0;
			}
		}
	}

	public static File getAudioDir() {
		return getExternalSubDir("audio");
	}

	public static File getEventDir() {
		return getExternalSubDir("event");
	}

	public static File getShareDir() {
		return getExternalSubDir("share");
	}

	/**
	 * Uses a 4 MB memory cache and 4 threads; the disk cache goes to the shared cache "image"
	 * directory when an SD card is mounted, else to internal cache "image". onCreate calls this
	 * before it computes userAgent and the timeouts, so the downloader is built with the values
	 * these hold at that moment.
	 */
	final void initImageLoader() {

		imageLoader = new com.nostra13.universalimageloader.core.ImageLoader();
		com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(
				this).memoryCache(
				new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(4 * 1024 * 1024))
				.threadPoolSize(4).a();
		imageDownloader = new AuthImageDownloader(userAgent, HttpConnector.connectTimeout,
				HttpConnector.socketTimeout);
		config.imageDownloader(imageDownloader);
		config.defaultDisplayImageOptions(ImageDisplay.getPictureOptions());

		File cacheDir;
		if (FileUtil.isSdCardMounted()) {
			cacheDir = getSharedCacheDir();
			sharedCacheDir = cacheDir;
			cacheDir = new File(cacheDir, "image");
		} else {
			cacheDir = getCacheDir();
			cacheDir = new File(cacheDir, "image");
		}
		// A failed mkdirs is only logged; the disk cache is still created on that path.
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				AppLogger.logWarning(TAG, "Make image cache dir failed.");
			}
		}
		imageDiskCache = new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir,
				new UrlFileNameGenerator());
		config.diskCache(imageDiskCache);
		imageLoader.init(config.build());
	}

	/**
	 * The service is started in every process, but bound, and the handler thread created, only in
	 * the main process. The handler is built once and reused on later calls.
	 */
	private synchronized void startCoreService() {
		Intent intent = new Intent(this, CoreService.class);
		startService(intent);
		if (this.mainProcess) {
			MForceServiceConnection connection = new MForceServiceConnection(
					this);
			// The connection is kept only when binding succeeded, so onTerminate unbinds only a
			// bound connection.
			boolean ok = bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if (ok) {
				coreServiceConnection = connection;
			}
			if (handler == null) {
				handlerThread = new HandlerThread("AppHandlerThread");
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper(), this);
			}
		}
	}

	/**
	 * The main process is the one whose name equals the package name exactly.
	 */
	public final boolean isInMainProcess() {
		return isProcessNamed(getPackageName());
	}

	public final synchronized void ensureCoreService() {
		if (coreService == null) {
			startCoreService();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0x00: {
			Object[] extras = (Object[]) msg.obj;
			String fileName = (String) extras[1];
			long fileSize = (Long) extras[2];
			long length = (Long) extras[3];
			long total = (Long) extras[4];

			// Listeners run on the handler thread while listenerLock is held.
			synchronized (listenerLock) {
				ArrayList<EventListener> listeners = progressListeners;
				if (listeners != null && !listeners.isEmpty()) {
					for (EventListener listener : listeners) {
						listener.onEvent(fileName, length, total);
					}
				}
			}
			break;
		}
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// In the map process nothing else is initialized, not even instance.
		boolean bd = isProcessNamed(getPackageName() + BDMAP_PROCESS_NAME);
		if (bd == true) {
			return;
		}

		AppLogger.setContext(this);
		// Must be set before initImageLoader, because getSharedCacheDir reads
		// instance.getPackageName.
		instance = this;
		mainProcess = isInMainProcess();
		AppLogger.initLogFile();

		AppLogger.logInfo("MForceAppEvent", "onCreate()");
		SystemClock.uptimeMillis();

		// The main process gets CleanupCrashHandler; other processes get plain CrashHandler, both
		// with the same directory name.
		if (mainProcess) {
			Thread.setDefaultUncaughtExceptionHandler(new CleanupCrashHandler(
					this, "Soldalix.Mforce"));
		} else {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
					"Soldalix.Mforce"));
		}

		initImageLoader();

		startCoreService();

		if (mainProcess) {
			// Login info is restored before UserInfo's token is read further down to choose the
			// user-agent form.
			UserManager.restoreLoginInfo(this);
			StringBuilder builder = new StringBuilder();
			builder.append("SDK=").append(android.os.Build.VERSION.SDK_INT)
					.append(", ");
			builder.append("Release=").append(android.os.Build.VERSION.RELEASE)
					.append(", ");
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			builder.append("Density=").append(metrics.density).append(", ");
			builder.append("Width=").append(metrics.widthPixels).append(", ");
			builder.append("Height=").append(metrics.heightPixels)
					.append(", ");
			builder.append("ScaledDensity=").append(metrics.scaledDensity)
					.append(", ");
			builder.append("xdpi=").append(metrics.xdpi).append(", ");
			builder.append("ydpi=").append(metrics.ydpi).append(", ");
			builder.append("DensityDpi=").append(metrics.densityDpi);
			Log.i("SystemInfo", builder.toString());
			LoaderManager.enableDebugLogging(false);
			if (FileUtil.isSdCardMounted()) {
				File crashFile = CrashHandler.getLogFile("Soldalix.Mforce");

				UpdateManager updateManager = new UpdateManager(this);
				updateManager.uploadCrashLog(crashFile);
			}
		} else {
			NetworkUtils2.init(this);
		}

		// Set after initImageLoader, so the main downloader keeps the timeouts it was constructed
		// with; the user loader, built later on demand, gets these.
		HttpConnector.connectTimeout = 15000;
		HttpConnector.socketTimeout = 50000;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String versionName = packageInfo.versionName;
			if (versionName.indexOf(' ') >= 0) {
				versionName = versionName.substring(0,
						versionName.indexOf(' '));
			}
			AppLogger
					.logVerbose(
							TAG,
							String.format("VersionInfo: %s_%d", versionName,
									packageInfo.versionCode));

			UserInfo userInfo = UserInfo.getInstance();
			String token = userInfo.getToken();
			// Same choice as refreshUserAgent: uid form once logged in, plain device info
			// otherwise.
			if (token != null) {
				userAgent = buildUserAgent(this, userInfo.getUserId());
			} else {
				userAgent = buildDeviceInfo(this);
			}
			HttpConnector.setUserAgent(userAgent);
			HttpConnector.addHeader("MFUser-Agent",
					userAgent);
		} catch (NameNotFoundException e) {
		}

		// Builds "SDK;manufacturer;model;deviceId;subscriberId;androidId;serial", with "x" for
		// each missing id, e.g. "19;Maker;Model;x;x;abc;x". The manufacturer gets the same ASCII
		// check as getDeviceModel.
		StringBuilder builder = new StringBuilder();
		builder.append(Build.VERSION.SDK_INT).append(';');
		String s = Build.MANUFACTURER;
		if (s != null && s.length() > 0
				&& !(Pattern.matches("[a-zA-Z0-9\\s~!@#$%^&*()\\-+=\\[\\]{};:,.<>?/]+", s))) {
			s = StringUtil.escapeNonAscii(s);
		}
		if (s != null) {
			builder.append(s);
		}
		builder.append(';');
		s = getDeviceModel();
		if (s != null) {
			builder.append(s);
		}
		String deviceId = UserManager.getDeviceId(this);
		String subscriberId = UserManager.getSubscriberId(this);
		String androidId = UserManager.getAndroidId(this);
		String sysId = UserManager.getSerialNo();
		builder.append(";").append(deviceId != null ? deviceId : "x");
		builder.append(";").append(subscriberId != null ? subscriberId : "x");
		builder.append(";").append(androidId != null ? androidId : "x");
		builder.append(";").append(sysId != null ? sysId : "x");
		HttpConnector.addHeader("Device-Info", builder.toString());

		DebugMode.disableDebug();

		// Registered last; onTerminate unregisters it.
		systemReceiver = new NetworkReceiver(this);
		systemReceiver.register(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Each resource is nulled after release so a second call doesn't release it again.
		if (systemReceiver != null) {
			unregisterReceiver(systemReceiver);
			systemReceiver = null;
		}

		if (coreServiceConnection != null) {
			unbindService(coreServiceConnection);
			coreServiceConnection = null;
		}
	}
}
