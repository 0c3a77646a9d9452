// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers:
// how one display is done. The app's builder calls use the one-letter names; each says below what it sets.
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

	/** The image shown for an empty URI (getImageForEmptyUri), or null when none is set. */
	public Drawable b(Resources res) {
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

		/** imageScaleType */
		public Builder a(ImageScaleType imageScaleType) {
			return imageScaleType(imageScaleType);
		}

		/** resetViewBeforeLoading: the view is cleared when a load starts. */
		public Builder a() {
			resetViewBeforeLoading = true;
			return this;
		}

		/** cacheInMemory */
		public Builder b() {
			cacheInMemory = true;
			return this;
		}

		/** cacheOnDisc (the older name of cacheOnDisk) */
		public Builder c() {
			cacheOnDisk = true;
			return this;
		}

		/** cacheOnDisk */
		public Builder d() {
			cacheOnDisk = true;
			return this;
		}

		/** considerExifParams: local JPEG files are turned as their EXIF orientation says. */
		public Builder e() {
			considerExifParams = true;
			return this;
		}

		/** showImageOnFail */
		public Builder a(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		/** showImageOnLoading */
		public Builder b(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		/** showImageForEmptyUri */
		public Builder c(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		/** postProcessor: applied to the bitmap just before it is shown. */
		public Builder a(BitmapProcessor processor) {
			this.processor = processor;
			return this;
		}

		/** bitmapConfig */
		public Builder a(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		/** cloneFrom: takes every setting of the given options. */
		public Builder a(DisplayImageOptions options) {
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

		/** build */
		public DisplayImageOptions f() {
			return new DisplayImageOptions(this);
		}
	}
}
