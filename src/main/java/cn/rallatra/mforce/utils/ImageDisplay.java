/*
 * Shows images in ImageViews through the app's Universal Image Loader instance. Each kind of
 * picture has one prebuilt DisplayImageOptions that sets its placeholder drawable, caching and
 * rounding. Most display methods follow one shape: with a non-empty URL and a mounted SD card they
 * start a load. Otherwise they cancel any pending load for that view and set the fallback drawable
 * directly, so an earlier request for the view is dropped before the fallback shows. Some paths go
 * through ImageLoaderHelper with a checkFileSize value, some resolve the URL with ServerUrls
 * first, and a few string helpers build thumbnail and original variants of a URL.
 */
package cn.rallatra.mforce.utils;

import android.widget.ImageView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.transport.ImageLoaderHelper;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageDisplay {

	/**
	 * App icons use the memory and disk caches, EXACTLY scaling, and the default app icon while
	 * loading, for an empty URI and on failure. Most options below repeat this pattern with a
	 * different placeholder.
	 */
	private static final DisplayImageOptions appIconOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_app_def)
	.showImageForEmptyUri(R.drawable.ic_app_def)
	.showImageOnFail(R.drawable.ic_app_def)
	.build();

	/**
	 * Transparent in all three states, so nothing visible shows while loading, for an empty URI or
	 * on failure.
	 */
	private static final DisplayImageOptions transparentOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.transparent)
	.showImageForEmptyUri(R.drawable.transparent)
	.showImageOnFail(R.drawable.transparent)
	.build();

	/**
	 * Static initializers like this one call MForceApp.getInstance().getResources(), so the app
	 * instance must already exist when ImageDisplay is first used. Corners are rounded by
	 * contact_icon_rounded pixels, and square is true, so the image is made square first.
	 */
	private static final DisplayImageOptions personOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_person)
	.showImageForEmptyUri(R.drawable.ic_person)
	.showImageOnFail(R.drawable.ic_person)
	.postProcessor(new RoundedBitmapProcessor(MForceApp.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_icon_rounded), true))
	.build();

	/**
	 * Same rounding as personOptions, with the group placeholder.
	 */
	private static final DisplayImageOptions groupOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_group)
	.showImageForEmptyUri(R.drawable.ic_group)
	.showImageOnFail(R.drawable.ic_group)
	.postProcessor(new RoundedBitmapProcessor(MForceApp.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_icon_rounded), true))
	.build();

	/**
	 * Same rounding as personOptions, with the ic_igroup placeholder.
	 */
	private static final DisplayImageOptions igroupOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_igroup)
	.showImageForEmptyUri(R.drawable.ic_igroup)
	.showImageOnFail(R.drawable.ic_igroup)
	.postProcessor(new RoundedBitmapProcessor(MForceApp.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_icon_rounded), true))
	.build();

	/**
	 * Same rounding as personOptions, with the school class placeholder.
	 */
	private static final DisplayImageOptions schoolClassOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_school_class)
	.showImageForEmptyUri(R.drawable.ic_school_class)
	.showImageOnFail(R.drawable.ic_school_class)
	.postProcessor(new RoundedBitmapProcessor(MForceApp.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_icon_rounded), true))
	.build();

	/**
	 * No placeholder drawables are set. Corners use map_view_rounded, and square is false, so the
	 * map keeps its requested proportions.
	 */
	private static final DisplayImageOptions mapOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.postProcessor(new RoundedBitmapProcessor(MForceApp.getInstance().getResources().getDimensionPixelSize(R.dimen.map_view_rounded), false))
	.build();

	/**
	 * Fallback when displayWithOptions or displayFileUri gets null options. It uses the memory
	 * cache only, with no disk cache, and the picture placeholder.
	 */
	private static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.a()
	.showImageOnLoading(R.drawable.picture)
	.showImageForEmptyUri(R.drawable.picture)
	.showImageOnFail(R.drawable.picture)
	.build();

	/**
	 * No placeholders, with caching in memory and on disk.
	 */
	private static final DisplayImageOptions plainOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.a()
	.cacheOnDisk(true)
	.build();

	/**
	 * Returned by getPictureOptions and used by both displayPicture and preloadPicture, so
	 * preloading and display share the same caching settings.
	 */
	private static final DisplayImageOptions pictureOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.picture)
	.showImageForEmptyUri(R.drawable.picture)
	.showImageOnFail(R.drawable.picture)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();

	/**
	 * No placeholders and no post-processing. Only displayOriginal uses it.
	 */
	private static final DisplayImageOptions originalOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();

	private static final DisplayImageOptions pkgOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ico_pkg_default)
	.showImageForEmptyUri(R.drawable.ico_pkg_default)
	.showImageOnFail(R.drawable.ico_pkg_default)
	.build();

	/**
	 * Disk cache only, with no memory cache, the same as loginLogoOptions.
	 */
	private static final DisplayImageOptions welcomeOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_welcome_soldalix)
	.showImageForEmptyUri(R.drawable.ic_welcome_soldalix)
	.showImageOnFail(R.drawable.ic_welcome_soldalix)
	.build();

	private static final DisplayImageOptions loginLogoOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.login_logo)
	.showImageForEmptyUri(R.drawable.login_logo)
	.showImageOnFail(R.drawable.login_logo)
	.build();

	private static final DisplayImageOptions growDefaultOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.showImageOnLoading(R.drawable.bg_grow_default_image)
	.showImageForEmptyUri(R.drawable.bg_grow_default_image)
	.showImageOnFail(R.drawable.bg_grow_default_image)
	.build();

	private static final DisplayImageOptions growContactOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.showImageOnLoading(R.drawable.ic_grow_contact_default)
	.showImageForEmptyUri(R.drawable.ic_grow_contact_default)
	.showImageOnFail(R.drawable.ic_grow_contact_default)
	.build();

	private static final DisplayImageOptions socialOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.showImageOnLoading(R.drawable.my_social_default_icon)
	.showImageForEmptyUri(R.drawable.my_social_default_icon)
	.showImageOnFail(R.drawable.my_social_default_icon)
	.build();

	private static final DisplayImageOptions vcOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.showImageOnLoading(R.drawable.icon_my_vc_default)
	.showImageForEmptyUri(R.drawable.icon_my_vc_default)
	.showImageOnFail(R.drawable.icon_my_vc_default)
	.build();

	/**
	 * Public, unlike the other options, so callers can pass it to displayWithOptions or to the
	 * loader themselves.
	 */
	public static final DisplayImageOptions eventIndexOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.showImageOnLoading(R.drawable.bg_event_index)
	.showImageForEmptyUri(R.drawable.bg_event_index)
	.showImageOnFail(R.drawable.bg_event_index)
	.build();


	/**
	 * displayUrlItem picks this when isIm is true and urlReplyOptions otherwise.
	 */
	private static final DisplayImageOptions urlImOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_url_item_im)
	.showImageForEmptyUri(R.drawable.ic_url_item_im)
	.showImageOnFail(R.drawable.ic_url_item_im)
	.build();

	private static final DisplayImageOptions urlReplyOptions = new DisplayImageOptions.Builder()
	.cacheInMemory()
	.cacheOnDisk(true)
	.a()
	.imageScaleType(ImageScaleType.EXACTLY)
	.showImageOnLoading(R.drawable.ic_url_item_reply)
	.showImageForEmptyUri(R.drawable.ic_url_item_reply)
	.showImageOnFail(R.drawable.ic_url_item_reply)
	.build();

	public static DisplayImageOptions getPictureOptions() {
		return pictureOptions;
	}

	public static String toFileUri(String url) {
		if (url != null && url.startsWith("/")) {
			url = String.format("file://%s", url);
		}
		return url;
	}

	public static void cancelDisplay(ImageView imageView) {
		// Stops any load still pending for this view, so it cannot later replace what the caller
		// sets.
		MForceApp.getImageLoader().cancelDisplayTask(imageView);
	}

	/**
	 * 显示以指定坐标为中心并带标记的百度静态地图，
	 * 请求尺寸为控件的 1.2 倍，宽度不超过 1024
	 */
	public static void displayMapLocation(ImageView imageView, double utmNorthing, double utmEasting, ImageLoadingListener listener) {
		// Measured sizes are 0 before layout, which would request a 0×0 map.
		int imageWidth = imageView.getMeasuredWidth();
		int imageHeight = imageView.getMeasuredHeight();
		// Each compound assignment truncates back to int. For example, a 1000×500 view asks for
		// 1200×600. That is wider than 1024, so both sides are scaled by 1024/1200 to about
		// 1024×512, which keeps the aspect ratio. Only the width is capped.
		imageWidth *= 1.2f;
		imageHeight *= 1.2f;
		int maxSize = 1024;
		if (imageWidth > maxSize) {
			float scale = (float)maxSize/(float)imageWidth;
			imageWidth *= scale;
			imageHeight *= scale;
		}
		// The same point is both the map center and the marker, with five decimals each. %%20 puts
		// a literal %20 in the URL.
		String mapUrl = String.format("http://api.map.baidu.com/staticimage?" +
				"width=%d&height=%d&center=%.5f,%.5f&zoom=16" +
				"&markers=%.5f,%.5f&markerStyles=l,%%20,red" +
				"&dpiType=ph",
				imageWidth, imageHeight, utmNorthing, utmEasting, utmNorthing, utmEasting);
		// A null listener takes the overload without one.
		if (listener != null) {
			MForceApp.getImageLoader().displayImage(mapUrl, imageView, mapOptions, listener);
		}
		else {
			MForceApp.getImageLoader().displayImage(mapUrl, imageView, mapOptions);
		}
	}

	/**
	 * 显示联系人通用的图标
	 */
	public static void displayContact(ImageView imageView, Publisher publisher) {
		// Chosen by publisher type. APP shows the app icon. A ContactIcon view sets its icon from
		// the type parsed by ContactManager.parseIntOrOne. Any other view gets the rounded person
		// avatar through checkFileSize 1.
		if (publisher != null) {
			String type = publisher.getType();
			if ("APP".equals(type)) {
				ImageDisplay.displayAppIcon(imageView, publisher.getAvatar());
			}
			else if (imageView instanceof ContactIcon) {
				ContactIcon contactIcon = (ContactIcon)imageView;
				contactIcon.setIconByType(ContactManager.parseIntOrOne(type), publisher.getId(), publisher.getAvatar());
			}
			else {
				ImageDisplay.displayPerson(imageView, publisher.getAvatar(), 1);
			}
		}
		else {
			// With no publisher, any pending load is cleared and the generic person icon is shown.
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_person);
		}
	}

	public static void displayAppIcon(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			// Goes through ImageLoaderHelper with checkFileSize 0.
			ImageDisplay.displayThumb(imageView, imageUrl, appIconOptions, 0);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_app_def);
		}
	}

	public static void displayPerson(ImageView imageView, String url, int checkFileSize) {
		if (!StringUtil.isEmpty(url) && FileUtil.isSdCardMounted()) {
			DisplayImageOptions options;
			// checkFileSize 0 builds new options on every call, without the rounding processor and
			// with .cacheOnDisc() in place of .cacheOnDisk(true). Any other value uses the shared rounded personOptions.
			// The value is also passed on to ImageLoaderHelper.
			if (checkFileSize == 0) {
				options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.a()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.ic_person)
				.showImageForEmptyUri(R.drawable.ic_person)
				.showImageOnFail(R.drawable.ic_person)
				.build();
			}
			else {
				options = personOptions;
			}
			// Either set of options goes to ImageLoaderHelper through displayThumb, together with
			// checkFileSize.
			ImageDisplay.displayThumb(imageView, url, options, checkFileSize);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_person);
		}
	}

	public static void displayGrowContact(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			// The URL passes through ServerUrls.resolveUrl before loading, as in displaySocialIcon
			// and displayVcIcon.
			imageUrl = ServerUrls.resolveUrl(imageUrl);
			MForceApp.getImageLoader().displayImage(imageUrl, imageView, growContactOptions, listener);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_grow_contact_default);
		}
	}

	public static void displayWithOptions(ImageView imageView, String url, DisplayImageOptions options) {
		if (!StringUtil.isEmpty(url) && FileUtil.isSdCardMounted()) {
			if (url.startsWith("file://")) {
				ImageDisplay.displayFileUri(imageView, url, options);
			}
			else if (url.startsWith("/")) {
				ImageDisplay.displayFileUri(imageView, String.format("file://%s", url), options);
			}
			else {
				if (options == null) {
					options = defaultOptions;
				}
				MForceApp.getImageLoader().displayImage(url, imageView, options);
			}
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			if (options == null) {
				options = defaultOptions;
			}
			// With no URL or no SD card, the options' empty-URI drawable is set directly; for
			// defaultOptions that is the picture drawable.
			imageView.setImageDrawable(options.getImageForEmptyUri(imageView.getContext().getResources()));
		}
	}

	private static void displayThumb(ImageView imageView, String url, DisplayImageOptions options, int checkFileSize) {
		// Single route to ImageLoaderHelper for the thumbnail-style paths, with checkFileSize
		// passed on unchanged.
		ImageLoaderHelper.displayImage(MForceApp.getImageLoader(), url, imageView, options, checkFileSize);
	}

	public static void displayUrlItem(ImageView imageView, String url, boolean isIm) {
		if (!StringUtil.isEmpty(url) && FileUtil.isSdCardMounted()) {
			if (isIm) {
				ImageDisplay.displayUrl(imageView, url, urlImOptions);
			}
			else {
				ImageDisplay.displayUrl(imageView, url, urlReplyOptions);
			}
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			// The fallback matches the placeholder of the options that would have been used.
			imageView.setImageResource(isIm ? R.drawable.ic_url_item_im : R.drawable.ic_url_item_reply);
		}
	}

	/**
	 * Loads into the cache without a view. With an empty URL or no SD card nothing starts and the
	 * listener is never called.
	 */
	public static void preloadPicture(String imageUrl, ImageLoadingListener listener) {
		// 预加载
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			ImageLoaderHelper.loadImage(MForceApp.getImageLoader(), imageUrl, pictureOptions, listener);
		}
	}

	public static String thumbUrl(String imageUrl) {
		// Only builds a string: a.jpg becomes a.jpg.thumb.
		return String.format("%s.thumb", imageUrl);
	}

	public static void displayTransparent(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			ImageDisplay.displayUrl(imageView, imageUrl, transparentOptions);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.transparent);
		}
	}

	public static void displaySocialIcon(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			imageUrl = ServerUrls.resolveUrl(imageUrl);
			MForceApp.getImageLoader().displayImage(imageUrl, imageView, socialOptions, listener);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.my_social_default_icon);
		}
	}

	private static void displayFileUri(ImageView imageView, String url, DisplayImageOptions options) {
		// Null options become defaultOptions, which cache in memory only.
		if (options == null) {
			options = defaultOptions;
		}
		MForceApp.getImageLoader().displayImage(url, imageView, options);
	}

	public static String withThumbParam(String imageUrl) {
		// a.jpg becomes a.jpg?thumb, a query parameter rather than the suffix that thumbUrl adds.
		return String.format("%s?thumb", imageUrl);
	}

	public static void displayPkgIcon(ImageView imageView, String url) {
		if (!StringUtil.isEmpty(url) && FileUtil.isSdCardMounted()) {
			ImageDisplay.displayUrl(imageView, url, pkgOptions);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ico_pkg_default);
		}
	}

	public static void displayVcIcon(ImageView imageView, String imageUrl, ImageLoadingListener listener) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			imageUrl = ServerUrls.resolveUrl(imageUrl);
			MForceApp.getImageLoader().displayImage(imageUrl, imageView, vcOptions, listener);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.icon_my_vc_default);
		}
	}

	private static void displayUrl(ImageView imageView, String url, DisplayImageOptions options) {
		// No null handling here, and every caller passes one of the static options.
		MForceApp.getImageLoader().displayImage(url, imageView, options);
	}

	public static String originalUrl(String imageUrl) {
		// Only builds a string: a.jpg becomes a.jpg.original.
		return String.format("%s.original", imageUrl);
	}

	public static void displayOriginal(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			// Goes through ImageLoaderHelper with checkFileSize 0 and no placeholders.
			ImageDisplay.displayThumb(imageView, imageUrl, originalOptions, 0);
		}
		else {
			// No fallback image is set, so the view keeps whatever it showed before.
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
		}
	}

	public static String originalQueryUrl(String imageUrl) {
		// a.jpg becomes a.jpg?original.
		return String.format("%s?original", imageUrl);
	}

	public static void displayPicture(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			// Calls ImageLoaderHelper directly with checkFileSize 1, while the icon, welcome and
			// login paths pass 0.
			ImageLoaderHelper.displayImage(MForceApp.getImageLoader(), imageUrl, imageView, pictureOptions, 1);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.picture);
		}
	}

	public static void displayDefault(ImageView imageView, String url) {
		// Null options select defaultOptions inside displayWithOptions, so local paths work here
		// too.
		displayWithOptions(imageView, url, null);
	}

	public static void displayGrow(ImageView imageView, String url) {
		displayWithOptions(imageView, url, growDefaultOptions);
	}

	public static void displayWelcome(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			// welcomeOptions caches on disk only, so each new view decodes the image again.
			ImageDisplay.displayThumb(imageView, imageUrl, welcomeOptions, 0);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.ic_welcome_soldalix);
		}
	}
	public static void displayLogin(ImageView imageView, String imageUrl) {
		if (!StringUtil.isEmpty(imageUrl) && FileUtil.isSdCardMounted()) {
			ImageDisplay.displayThumb(imageView, imageUrl, loginLogoOptions, 0);
		}
		else {
			MForceApp.getImageLoader().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.login_logo);
		}
	}
}
