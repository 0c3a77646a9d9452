// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): DisplayImageOptions.Builder under its one-letter name e_2; builds d_2.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class e_2 extends DisplayImageOptions.Builder {

	public e_2() {
	}

	@Override
	public e_2 a(ImageScaleType imageScaleType) {
		super.a(imageScaleType);
		return this;
	}

	@Override
	public e_2 a() {
		super.a();
		return this;
	}

	@Override
	public e_2 b() {
		super.b();
		return this;
	}

	@Override
	public e_2 c() {
		super.c();
		return this;
	}

	@Override
	public e_2 e() {
		super.e();
		return this;
	}

	@Override
	public e_2 a(int imageRes) {
		super.a(imageRes);
		return this;
	}

	@Override
	public e_2 b(int imageRes) {
		super.b(imageRes);
		return this;
	}

	@Override
	public e_2 c(int imageRes) {
		super.c(imageRes);
		return this;
	}

	@Override
	public e_2 a(Bitmap.Config bitmapConfig) {
		super.a(bitmapConfig);
		return this;
	}

	/** cloneFrom */
	public e_2 a(d_2 options) {
		super.a(options);
		return this;
	}

	@Override
	public d_2 f() {
		return new d_2(this);
	}
}
