// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers:
// how one display is done. The builder's no-arg a() and e() keep their one-letter names: the app's use
// does not show which settings they are; each says below what it sets here.
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class DisplayImageOptions {

	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	final boolean resetViewBeforeLoading;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final boolean considerExifParams;
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final BitmapProcessor processor;

	protected DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		resetViewBeforeLoading = builder.resetViewBeforeLoading;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		considerExifParams = builder.considerExifParams;
		imageScaleType = builder.imageScaleType;
		bitmapConfig = builder.bitmapConfig;
		processor = builder.processor;
	}

	/** The image shown for an empty URI, or null when none is set. */
	public Drawable getImageForEmptyUri(Resources res) {
		return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : null;
	}

	Drawable drawable(Resources res, int resId) {
		return resId != 0 ? res.getDrawable(resId) : null;
	}

	public static class Builder {
		int imageResOnLoading;
		int imageResForEmptyUri;
		int imageResOnFail;
		boolean resetViewBeforeLoading;
		boolean cacheInMemory;
		boolean cacheOnDisk;
		boolean considerExifParams;
		ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		BitmapProcessor processor;

		public Builder() {
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		/** resetViewBeforeLoading: the view is cleared when a load starts. */
		public Builder a() {
			resetViewBeforeLoading = true;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** cacheOnDisk(true) under its older name, which the library keeps. */
		public Builder cacheOnDisc() {
			cacheOnDisk = true;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/** considerExifParams: local JPEG files are turned as their EXIF orientation says. */
		public Builder e() {
			considerExifParams = true;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		public Builder showImageOnLoading(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		/** Applied to the bitmap just before it is shown. */
		public Builder postProcessor(BitmapProcessor processor) {
			this.processor = processor;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/** Takes every setting of the given options. */
		public Builder cloneFrom(DisplayImageOptions options) {
			imageResOnLoading = options.imageResOnLoading;
			imageResForEmptyUri = options.imageResForEmptyUri;
			imageResOnFail = options.imageResOnFail;
			resetViewBeforeLoading = options.resetViewBeforeLoading;
			cacheInMemory = options.cacheInMemory;
			cacheOnDisk = options.cacheOnDisk;
			considerExifParams = options.considerExifParams;
			imageScaleType = options.imageScaleType;
			bitmapConfig = options.bitmapConfig;
			processor = options.processor;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
