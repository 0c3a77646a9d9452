/*
 * Resolves stored image paths into full or thumbnail URLs through ServerUrls before handing them
 * to the image loader. displayImage lets the caller choose the variant by type.
 * displayImageWithListener always requests the full image, and loadImage always the thumbnail.
 */
package cn.rallatra.mforce.logic.transport;

import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageLoaderHelper {
	// Type 1 asks for the thumbnail variant, every other type for the full file
	private static String resolveImageUrl(String url, int type) {
		String resolvedUrl;

		// A null or empty url becomes the empty string instead of being prefixed, so no server
		// address is built for a missing image.
		if (StringUtil.isEmpty(url)) {
			resolvedUrl = "";
		} else {
			switch (type) {
			case 1:
				resolvedUrl = ServerUrls.getThumbnailUrl(url);
				break;
			default:
				resolvedUrl = ServerUrls.resolveUrl(url);
				break;
			}
		}

		return resolvedUrl;
	}

	public static void displayImage(ImageLoader imageLoader, String url,
			ImageView imageAware, DisplayImageOptions options, int type) {
		imageLoader.displayImage(resolveImageUrl(url, type), imageAware, options);
	}

	public static void displayImageWithListener(ImageLoader imageLoader,
			String url, ImageView imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
		imageLoader.displayImage(resolveImageUrl(url, 0), imageAware, options, listener);
	}

	public static void loadImage(ImageLoader imageLoader, String url,
			DisplayImageOptions options, ImageLoadingListener listener) {
		// Passing type 1 fetches the thumbnail variant and delivers it to the listener without
		// binding it to a view.
		imageLoader.loadImage(resolveImageUrl(url, 1), options, listener);
	}
}
