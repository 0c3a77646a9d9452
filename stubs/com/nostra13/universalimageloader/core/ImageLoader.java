// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers:
// loads an image URI on a thread pool through the configured ImageDownloader (the app's
// AuthImageDownloader), keeps it in the configured disk cache (files named by the file name
// generator) and memory cache, decodes it to the size of its view, and sets it on the ImageView on
// the main thread, telling the listener. The app makes its own instances with new ImageLoader()
// (public here, protected in the library).
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

	private static final String FILE_SCHEME = "file://";

	private static final ImageLoadingListener NO_LISTENER = new ImageLoadingListener() {
	};

	private volatile ImageLoaderConfiguration configuration;
	private ExecutorService executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The memory key each view waits for; a view loaded anew or cancelled no longer matches. */
	private final Map<ImageView, String> viewKeys = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ConcurrentHashMap<String, ReentrantLock> uriLocks = new ConcurrentHashMap<String, ReentrantLock>();

	public ImageLoader() {
	}

	/** Starts the loader with its settings; later calls are ignored, as in the library. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
		}
		if (this.configuration == null) {
			this.configuration = configuration;
			final AtomicInteger count = new AtomicInteger();
			executor = Executors.newFixedThreadPool(configuration.threadPoolSize, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "uil-pool-" + count.incrementAndGet());
					t.setDaemon(true);
					t.setPriority(Thread.NORM_PRIORITY - 2);
					return t;
				}
			});
		}
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		checkConfiguration();
		if (imageView == null) {
			throw new IllegalArgumentException("Wrong arguments were passed to displayImage() method (ImageView reference must not be null)");
		}
		if (options == null) {
			options = configuration.defaultDisplayImageOptions;
		}
		if (listener == null) {
			listener = NO_LISTENER;
		}

		if (uri == null || uri.length() == 0) {
			viewKeys.remove(imageView);
			listener.onLoadingStarted(uri, imageView);
			imageView.setImageDrawable(options.getImageForEmptyUri(imageView.getResources()));
			listener.onLoadingComplete(uri, imageView, null);
			return;
		}

		int[] size = targetSize(imageView);
		String memoryKey = memoryKey(uri, size);
		viewKeys.put(imageView, memoryKey);

		listener.onLoadingStarted(uri, imageView);
		Bitmap cached = options.cacheInMemory ? configuration.memoryCache.get(memoryKey) : null;
		if (cached != null && !cached.isRecycled()) {
			Bitmap shown = process(options, cached);
			imageView.setImageBitmap(shown);
			listener.onLoadingComplete(uri, imageView, shown);
			return;
		}

		if (options.imageResOnLoading != 0) {
			imageView.setImageDrawable(options.drawable(imageView.getResources(), options.imageResOnLoading));
		} else if (options.resetViewBeforeLoading) {
			imageView.setImageDrawable(null);
		}
		executor.execute(new LoadTask(uri, imageView, memoryKey, size, options, listener));
	}

	/** Loads an image without a view; the listener gets the bitmap with a null view. */
	public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		checkConfiguration();
		if (options == null) {
			options = configuration.defaultDisplayImageOptions;
		}
		if (listener == null) {
			listener = NO_LISTENER;
		}
		if (uri == null || uri.length() == 0) {
			listener.onLoadingStarted(uri, null);
			listener.onLoadingComplete(uri, null, null);
			return;
		}
		DisplayMetrics dm = configuration.context.getResources().getDisplayMetrics();
		int[] size = new int[] { dm.widthPixels, dm.heightPixels };
		String memoryKey = memoryKey(uri, size);
		listener.onLoadingStarted(uri, null);
		Bitmap cached = options.cacheInMemory ? configuration.memoryCache.get(memoryKey) : null;
		if (cached != null && !cached.isRecycled()) {
			listener.onLoadingComplete(uri, null, process(options, cached));
			return;
		}
		executor.execute(new LoadTask(uri, null, memoryKey, size, options, listener));
	}

	/** Forgets the load the view waits for; a running load then reports it as cancelled. */
	public void cancelDisplayTask(ImageView imageView) {
		viewKeys.remove(imageView);
	}

	public DiskCache getDiskCache() {
		checkConfiguration();
		return configuration.diskCache;
	}

	private void checkConfiguration() {
		if (configuration == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
	}

	private static String memoryKey(String uri, int[] size) {
		return uri + "_" + size[0] + "x" + size[1];
	}

	private int[] targetSize(ImageView view) {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int width = view.getWidth();
		if (width <= 0 && params != null && params.width > 0) {
			width = params.width;
		}
		if (width <= 0 && view.getMaxWidth() > 0 && view.getMaxWidth() < Integer.MAX_VALUE) {
			width = view.getMaxWidth();
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = view.getHeight();
		if (height <= 0 && params != null && params.height > 0) {
			height = params.height;
		}
		if (height <= 0 && view.getMaxHeight() > 0 && view.getMaxHeight() < Integer.MAX_VALUE) {
			height = view.getMaxHeight();
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		return new int[] { width, height };
	}

	private static Bitmap process(DisplayImageOptions options, Bitmap bitmap) {
		return options.processor != null ? options.processor.process(bitmap) : bitmap;
	}

	private InputStream openStream(String uri) throws IOException {
		if (configuration.downloader != null) {
			return configuration.downloader.getStream(uri, null);
		}
		return new URL(uri).openStream();
	}

	/** Fetches (through the disk cache when the options ask for it) and decodes the image. */
	private Bitmap loadBitmap(String uri, int[] size, DisplayImageOptions options) throws IOException {
		boolean local = uri.startsWith(FILE_SCHEME);
		DiskCache diskCache = configuration.diskCache;
		if (local) {
			String path = uri.substring(FILE_SCHEME.length());
			return decode(readAll(openStream(uri)), size, options, path);
		}
		if (options.cacheOnDisk && diskCache != null) {
			File file = diskCache.get(uri);
			if (!file.exists() || file.length() == 0L) {
				InputStream is = openStream(uri);
				if (is == null) {
					throw new IOException("No stream for " + uri);
				}
				diskCache.save(uri, is);
			}
			if (file.exists()) {
				return decode(readAll(new java.io.FileInputStream(file)), size, options, file.getPath());
			}
		}
		return decode(readAll(openStream(uri)), size, options, null);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("No image stream");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	private static Bitmap decode(byte[] data, int[] size, DisplayImageOptions options, String path)
			throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("Image can't be decoded");
		}
		int rotation = 0;
		if (options.considerExifParams && path != null && "image/jpeg".equals(bounds.outMimeType)) {
			rotation = exifRotation(path);
		}
		int srcWidth = rotation % 180 == 0 ? bounds.outWidth : bounds.outHeight;
		int srcHeight = rotation % 180 == 0 ? bounds.outHeight : bounds.outWidth;
		int sample = 1;
		while (srcWidth / (sample * 2) >= size[0] && srcHeight / (sample * 2) >= size[1]) {
			sample *= 2;
		}
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sample;
		decodeOptions.inPreferredConfig = options.bitmapConfig;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		if (bitmap == null) {
			throw new IOException("Image can't be decoded");
		}
		Matrix m = new Matrix();
		boolean transform = false;
		if (rotation != 0) {
			m.postRotate(rotation);
			transform = true;
		}
		if (options.imageScaleType == ImageScaleType.EXACTLY) {
			int w = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
			int h = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
			float scale = Math.min((float) size[0] / w, (float) size[1] / h);
			if (scale < 1f) {
				m.postScale(scale, scale);
				transform = true;
			}
		}
		if (transform) {
			Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (t != bitmap) {
				bitmap.recycle();
			}
			bitmap = t;
		}
		return bitmap;
	}

	private static int exifRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private final class LoadTask implements Runnable {
		private final String uri;
		private final WeakReference<ImageView> viewRef;
		private final boolean hasView;
		private final String memoryKey;
		private final int[] size;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;

		LoadTask(String uri, ImageView view, String memoryKey, int[] size, DisplayImageOptions options,
				ImageLoadingListener listener) {
			this.uri = uri;
			this.viewRef = new WeakReference<ImageView>(view);
			this.hasView = view != null;
			this.memoryKey = memoryKey;
			this.size = size;
			this.options = options;
			this.listener = listener;
		}

		private boolean isWanted() {
			if (!hasView) {
				return true;
			}
			ImageView view = viewRef.get();
			return view != null && memoryKey.equals(viewKeys.get(view));
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			Throwable failure = null;
			if (isWanted()) {
				ReentrantLock lock = uriLocks.get(uri);
				if (lock == null) {
					ReentrantLock fresh = new ReentrantLock();
					lock = uriLocks.putIfAbsent(uri, fresh);
					if (lock == null) {
						lock = fresh;
					}
				}
				lock.lock();
				try {
					bitmap = options.cacheInMemory ? configuration.memoryCache.get(memoryKey) : null;
					if (bitmap == null) {
						bitmap = loadBitmap(uri, size, options);
						if (options.cacheInMemory) {
							if (configuration.denyCacheImageMultipleSizesInMemory) {
								for (String key : configuration.memoryCache.keys()) {
									if (key.startsWith(uri + "_")) {
										configuration.memoryCache.remove(key);
									}
								}
							}
							configuration.memoryCache.put(memoryKey, bitmap);
						}
					}
				} catch (Throwable t) {
					failure = t;
				} finally {
					lock.unlock();
				}
			}
			final Bitmap loaded = bitmap;
			final Throwable cause = failure;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(loaded, cause);
				}
			});
		}

		private void deliver(Bitmap loaded, Throwable cause) {
			ImageView view = viewRef.get();
			if (!isWanted()) {
				listener.onLoadingCancelled(uri, view);
				return;
			}
			if (hasView) {
				viewKeys.remove(view);
			}
			if (loaded == null) {
				if (view != null && options.imageResOnFail != 0) {
					view.setImageDrawable(options.drawable(view.getResources(), options.imageResOnFail));
				}
				listener.onLoadingFailed(uri, view, new FailReason(cause));
				return;
			}
			Bitmap shown = process(options, loaded);
			if (view != null) {
				view.setImageBitmap(shown);
			}
			listener.onLoadingComplete(uri, view, shown);
		}
	}
}
