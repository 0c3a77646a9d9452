/*
 * Card that previews a web link. The URL comes from the "extra_url" argument in loadView or from
 * the message extension in onPrepare. Metadata is taken from the URLInfoManager cache for the
 * current user when present; otherwise an asynchronous load starts with a progress indicator, and
 * onResult shows the info when request 4352 completes. submitData writes the URL back as the
 * extension and, once metadata is known, adds one "url" media describing it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.UrlInfo;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UrlRequest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class UrlCardFragment extends Widget implements ResultListener{
	
	private String url;
	
	private ImageView iconView;
	
	private TextView titleView, contentView;
	
	/**
	 * True only while metadata is shown; handleBack returns it.
	 */
	private boolean hasUrlInfo;
	
	private UrlInfo urlInfo;
	
	private ResultHandler urlLoader;
	
	private URLInfoManager urlService;
	
	private void showUrlInfo(UrlInfo result) {
		if(result == null) {
			hasUrlInfo = false;
		} else {
			hasUrlInfo = true;
			String icoUri = result.getIco();
			ImageDisplay.displayUrlItem(iconView, icoUri, false);
			String item = result.getTitle();
			titleView.setText(item != null ? item : "");
			item = result.getDescription();
			contentView.setText(item != null ? item : "");
		}
	}
	
	/**
	 * Fetched lazily from the host context and kept for later calls.
	 */
	private URLInfoManager getUrlService() {
		if(urlService == null) {
			final WidgetEnvironment environment = getHost();
			urlService = URLInfoManager.getInstance(environment.getContext());
		}
		return urlService;
	}

	@Override
	protected final boolean isModal() {
		return true;
	}
	
	@Override
	protected final boolean handleBack() {
		return hasUrlInfo;
	}

	@Override
	protected final View loadView(View root, LayoutInflater inflater,
			ViewGroup container) {
		if (root == null) {
			root = inflater
					.inflate(R.layout.widget_card_url_show, container, false);
			
			iconView = (ImageView)root.findViewById(R.id.icon);
			titleView = (TextView)root.findViewById(R.id.title);
			contentView = (TextView)root.findViewById(R.id.content);
			
			final WidgetEnvironment environment = getHost();
			
			final Bundle args = environment.getArguments();
			
			if(args.containsKey("extra_url")) {
				url = args.getString("extra_url");
			}			
			
			if(StringUtil.isEmpty(url)) {
				WidgetHelper.goBack(environment);
			} else {
				
				if(!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				
				// The handler is built with this widget as its ResultListener and carries the
				// progress indicator shown while loading.
				urlLoader = new ResultHandler(environment, this);
				urlLoader.setMode();
				
				ProgressIndicator progressIndicator = new ProgressIndicator(environment.getContext());
				urlLoader.setLoadingIndicator(progressIndicator);
				
				urlInfo = getUrlService().getCachedUrlInfo(url, UserInfo.getInstance().getUserId());
				if(urlInfo != null) {
					showUrlInfo(urlInfo);
				} else {
					// On a cache miss, the load goes through a weak callback on urlLoader and the
					// indicator is shown right away.
					getUrlService().loadUrlInfo(url, UserInfo.getInstance().getUserId(), true, new WeakResultCallback(urlLoader));
					urlLoader.getLoadingIndicator().show();
				}
			}			
		}
		return root;
	}

	@Override
	public final void onResult(Result result) {
		final Request request = result.getRequest();
		if (request != null) {
			// Only request id 4352 is handled. The info is re-read with the request's URL and
			// label, where loadView and onPrepare pass the user id, and a null answer leaves the
			// view as it was.
			switch (request.getId()) {
			case 4352: {
				final UrlRequest requestData = (UrlRequest) request.getData();
				if (requestData != null) {
					urlInfo = getUrlService().getUrlInfo(
							requestData.getUrl(),
							requestData.getLabel());
					if (urlInfo != null) {
						showUrlInfo(urlInfo);
					}
				}
				break;
			}
			}
		}
	}
	
	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);
		
		MqttMessage msg = state.getMessageContent();
		
		// The message URL replaces any argument URL. A null info clears hasUrlInfo but keeps
		// earlier view text, and showing info needs the views bound by loadView.
		url = msg.getExtension();
		
		getHost();
		urlInfo = getUrlService().getUrlInfo(url, UserInfo.getInstance().getUserId());
		showUrlInfo(urlInfo);
	}
	
	@Override
	protected final boolean submitData(WidgetState state, boolean forceChanged) {
		final MqttMessage msg = state.getMessageContent();
		msg.setExtension(url);
		// The extension is always overwritten, even with null. The media list is replaced only
		// when metadata exists, with the title as file name and the icon URI as file URI.
		if(urlInfo != null) {
            List<Media> mediaList = new ArrayList<Media>();

            Media media = new Media();
            media.setFileName(urlInfo.getTitle());
            media.setDescrible(urlInfo.getDescription());
            media.setFileUri(urlInfo.getIco());
			media.setUrl(url);
            media.setType("url");
            media.setStatus("1");

            mediaList.add(media);

            msg.setMedias(mediaList);
		}
		return true;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		// Releases the handler created in loadView and clears the field, so later onStart calls
		// skip it.
		if(urlLoader != null) {
			urlLoader.release();
			urlLoader = null;
		}
	}
}
