/*
 * Banner header variant that just supplies its own button background and banner image to
 * SocialBannerHeader.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.soldalix.mforce.R;

/**
 * 关于VC的应用的banner
 */
public class VcBannerWidget extends SocialBannerHeader {

    @Override
    protected final int getButtonBackground() {
        return R.drawable.bg_my_vc;
    }

    @Override
    protected final int getBannerDrawable() {
        return R.drawable.ico_vc_banner;
    }
}
