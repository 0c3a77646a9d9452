// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): DisplayImageOptions under its one-letter name d_2, as built by e_2.
package com.nostra13.universalimageloader.core;

public class d_2 extends DisplayImageOptions {

	d_2(DisplayImageOptions.Builder builder) {
		super(builder);
	}
}
