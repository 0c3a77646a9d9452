/*
 * Banner item with its own cover background and default icon resources. It loads the icon through
 * ImageDisplay.displayVcIcon, passing the listener along.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

/**
 * 我的空间横幅，提供封面背景与默认图标
 */
public class VcBannerLoader extends SocialBannerItem {

	@Override
	protected final void loadIcon(ImageView view, String uri, com.nostra13.universalimageloader.core.listener.ImageLoadingListener options) {
		ImageDisplay.displayVcIcon(view, uri, options);
	}

	@Override
	protected final int getBannerBackground() {
		return R.drawable.ico_my_vc_banner;
	}

	@Override
	protected final int getDefaultIcon() {
		return R.drawable.icon_my_vc_default;
	}

}
