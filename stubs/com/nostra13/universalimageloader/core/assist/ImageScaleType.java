// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers: how a decoded image is scaled to its view.
package com.nostra13.universalimageloader.core.assist;

/**
 * The library has four more scale types.
 */
public enum ImageScaleType {
	/** Decoded with a power-of-two sample size so it is not much larger than the view (the default). */
	IN_SAMPLE_POWER_OF_2,
	/** Sampled, then scaled down so it fits the view exactly, keeping its aspect ratio. */
	EXACTLY
}
