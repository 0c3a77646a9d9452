/*
 * Profile banner for a contact that shows avatar, school name, class name and signature from a
 * cached social response. loadView reads contact_id and asks SocialManager to refresh the data
 * through a ResultHandler. It then draws the banner at once from the cached record. When request
 * 5120 returns code 1, the banner is drawn again from the cache. The avatar is loaded through the
 * image loader with this widget as listener and is rounded when it arrives. onStart releases the
 * handler, so a later loadView makes a new one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.ImageUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.grades.SocialManager;
import cn.rallatra.mforce.extend.school.data.HomePage;
import cn.rallatra.mforce.extend.school.data.SocialResponse;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.KeyValue;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Show banner
 */
public class SocialBannerItem extends Widget implements ResultListener,
    ImageLoadingListener {

	private String contactId;

	private ImageView iconView;

    private TextView nameView;

    private TextView companyView;

    private ImageView lineView;

    private TextView signView;

    /**
     * Created once and reused by later loadView calls.
     */
    private SocialManager service;

    private ResultHandler shareHelper;

    /**
     * Reads the record keyed by the user id and contactId. No record, an empty value, or JSON that
     * fails to parse shows the default icon. When the parsed response has no home page, the views
     * are left as they were.
     */
    private void refreshBanner() {
    	KeyValue keyValue = KeyValue.findByKey(
    				getHost().getContext(), UserInfo.getInstance().getUserId(), contactId);
    	String json;
    	if(keyValue == null) {
    		iconView.setImageResource(getDefaultIcon());
    	} else {
    		json = keyValue.getValue();
    		if(StringUtil.isEmpty(json)) {
        		iconView.setImageResource(getDefaultIcon());
    		} else {
    			SocialResponse response = SocialResponse.parseSocialResponse(json);
    			if (response == null) {
        			iconView.setImageResource(getDefaultIcon());
        			return;
        		}
        		HomePage homePage = response.getHomePage();
        		if (homePage != null) {
        			String value;
					// A null school name shows as empty text.
					companyView.setText(
							  ((value = homePage.getSchoolName()) != null) ? value : "");

        			if(StringUtil.isEmpty(value = homePage.getSignature())) {
        				signView.setText("");
        			} else {
        				signView.setText(value);
        			}

        			// An empty class name hides both the name and the divider line.
        			if(StringUtil.isEmpty(value = homePage.getClassName())) {
        				nameView.setVisibility(View.GONE);
        				lineView.setVisibility(View.GONE);
        			} else {
        				lineView.setVisibility(View.VISIBLE);
        				nameView.setVisibility(View.VISIBLE);
        				nameView.setText((value != null) ? value : "");
        			}

        			// A non-empty avatar URL is loaded asynchronously, and onLoadingComplete sets
        			// the result.
        			if(StringUtil.isEmpty(value = homePage.getAvatar())) {
        				iconView.setImageResource(getDefaultIcon());
        			} else {
        				loadIcon(iconView, value, this);
        			}
        		}
    		}
    	}
    }

	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
		if(view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.my_social_bannerbar, container, false);
		view.findViewById(R.id.item).setBackgroundResource(getBannerBackground());
		iconView = (ImageView)view.findViewById(R.id.my_social_icon);
		companyView = (TextView)view.findViewById(R.id.company_name);
		lineView = (ImageView)view.findViewById(R.id.line);
		nameView = (TextView)view.findViewById(R.id.name);
		signView = (TextView)view.findViewById(R.id.sign_view);
		WidgetEnvironment host = getHost();
		Bundle args = host.getArguments();
		contactId = args.getString("contact_id");

		// The handler is reused if it is still set; onStart clears it.
		if(shareHelper == null) {
			shareHelper = new ResultHandler(getHost(), this);
			shareHelper.setMode();
	        }
		ResultHandler helper = shareHelper;
		if (service == null) {
			service = new SocialManager(getHost().getContext());
		}
		service.saveValue(UserInfo.getInstance().getUserId(),
				contactId, new WeakResultCallback(helper));
	    // Draws from whatever is already cached without waiting for the request, so earlier data
	    // can show until 5120 arrives.
	    refreshBanner();
        return view;
	}

	@Override
	public final void onResult(Result message) {
    	Request request = message.getRequest();
    	if(request == null) {
    		return;
    	}
    	Object data;
        switch(request.getId()) {
        	case 5120:
	            data = message.getData();
	            if(data == null) {
	                return;
	            }
	            SocialResponse response = (SocialResponse)data;
	            // Only code 1 triggers a redraw; other codes and a null payload leave the banner
	            // as drawn.
	            if(response.getCode() == 1) {
	            	refreshBanner();
	            }
	            break;
	        default:
	        	break;
        }
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			Context ctx = getHost().getContext();
			Resources resources = ctx.getResources();
			// Rounds the bitmap to the icon width and height taken from the dimension resources.
			loadedImage = ImageUtil.toRoundedBitmap(loadedImage,
					resources.getDimensionPixelOffset(R.dimen.widget_my_social_icon_width),
					resources.getDimensionPixelOffset(R.dimen.widget_my_social_icon_height));

		}

		if (loadedImage != null) {
			iconView.setImageBitmap(loadedImage);
		} else {
			// A null bitmap falls back to ic_grow_contact_default rather than getDefaultIcon, so
			// overriding the default does not affect this case.
			iconView.setImageResource(R.drawable.ic_grow_contact_default);
		}

	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Releases and drops the handler; loadView creates a new one the next time it builds a
		// view.
		if(shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
	    }
	}

	/**
	 * Override points so that subclasses can change how the avatar loads and which default icon
	 * and background are used.
	 */
	protected void loadIcon(ImageView imageView, String imageUrl,
			ImageLoadingListener listener) {
		ImageDisplay.displaySocialIcon(imageView, imageUrl, listener);
	}

	protected int getDefaultIcon() {
		return R.drawable.my_social_default_icon;
	}

	protected int getBannerBackground() {
		return R.drawable.my_social_banner;
	}

}
