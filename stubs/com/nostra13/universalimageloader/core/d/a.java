// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the one-letter name of ImageLoadingListener that part of the app implements.
package com.nostra13.universalimageloader.core.d;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface a extends ImageLoadingListener {
}
