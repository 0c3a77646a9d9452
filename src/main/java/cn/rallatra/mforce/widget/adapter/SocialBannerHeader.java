/*
 * Banner header with an image and a round button that opens the signed-in user's own page. The
 * view is inflated once. The button is shown only when the node's title is non-empty, and a click
 * opens the node's behavior with the user's id as contact_id. Subclasses can override the two
 * drawable getters to restyle it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

/**
 * Social banner with a button that opens the current user's page
 */
public class SocialBannerHeader extends Widget implements View.OnClickListener {

    private String targetId;

    private String behaviorId;

    private ImageView bannerImage;
    private ImageView socialButton;

    @Override
	protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
    	if(view != null) {
    		return view;
    	}
        view = inflater.inflate(R.layout.social_banner_bar, container, false);
        bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        socialButton = (ImageView) view.findViewById(R.id.my_social);
        socialButton.setOnClickListener(this);
        socialButton.setBackgroundResource(getButtonBackground());
        WidgetNode root = getProperty();
        // targetId holds the behavior id used on click; behaviorId holds the title and only drives
        // the button's visibility.
        targetId = WidgetHelper.getBehaviorId(root);
        behaviorId = WidgetHelper.getTitle(root);

        
		if(StringUtil.isEmpty(behaviorId)) {
			socialButton.setVisibility(View.GONE);
		} else {
			socialButton.setVisibility(View.VISIBLE);
		}

        Drawable drawable = getHost().getContext().getResources()
                .getDrawable(getBannerDrawable());
        bannerImage.setImageDrawable(drawable);
        return view;
    }

    @Override
    public void onClick(View view) {
        WidgetEnvironment host;
        switch (view.getId()) {
            case R.id.my_social:
                // With no behavior id the click does nothing, even if the button is shown.
                if(!StringUtil.isEmpty(targetId)) {
                	host = getHost();
                	Bundle args = new Bundle();
                	// contact_id is the current user's id, which ContactActionButton and
                	// ContactHomepageMessages compare against the user id.
                	args.putString("contact_id",
                			UserInfo.getInstance().getUserId());
                	WidgetHelper.openBehavior(host, host.getAppId(), null, targetId, args);
                }

                break;

            default:
                break;
        }
    }
    
	/**
	 * Override points for subclasses; the defaults are the standard button background and banner
	 * image.
	 */
	protected int getButtonBackground() {
		return R.drawable.bg_my_social;
	}

	protected int getBannerDrawable() {
		return R.drawable.bg_social_index;
	}

}
