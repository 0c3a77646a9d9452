/*
 * Keeps two attachment lists for a form, links and files, each held as Media entries and shown in
 * its own FileMediaSelectorListView. Entries arrive by three routes: host arguments read when the
 * view is first inflated, activity results for requests 3059 (link) and 3021 (file) started from
 * onClick, and onResult when a link's info finishes loading. onPrepare refills both lists from the
 * message media. submitData writes them back, replacing the message's url and file entries and
 * keeping media of other types. onPrepare and the result handlers use the list views that loadView
 * looks up, so loadView has to run first.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UrlInfo;
import cn.rallatra.mforce.logic.UrlRequest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.base.grid.FileMediaSelectorListView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Href和File选择组件
 */
public class HrefFileSelector extends Widget implements View.OnClickListener, ResultListener {

	private FileMediaSelectorListView fileList;
	/**
	 * Behavior id from the widget property. The link row opens this behavior and is shown only
	 * when this id and hrefTitle are both non-empty.
	 */
	private String itemKey;

	private TextView fileTitleView;

	private URLInfoManager linkService;

	/**
	 * Routes the async link-info reply to onResult. It is created only when the host arguments
	 * carry extra_url.
	 */
	private ResultHandler urlPreviewer;

	/**
	 * Files picked or restored so far. The list is created on first add, so it can be null, and
	 * submitData copies it into the message.
	 */
	private ArrayList<Media> fileMedia;

	/**
	 * Link entries picked, loaded or restored so far. Like fileMedia, it is null until the first
	 * entry.
	 */
	private ArrayList<Media> urlMedia;

	private FileMediaSelectorListView urlList;

	private TextView hrefTitleView;

	/**
	 * Fetches the URLInfoManager from the host context on the first call and reuses it afterwards.
	 */
	private URLInfoManager getLinkService() {
		if (linkService == null) {
			linkService = URLInfoManager.getInstance(getHost().getContext());
		}
		return linkService;
	}

	@Override
	protected final View loadView(View child, LayoutInflater inflater,
			ViewGroup parent) {
		// Everything in this block runs only for a fresh inflation. A reused child is returned as
		// is, so argument-driven entries are not added twice.
		if (child == null) {
			child = inflater.inflate(R.layout.href_file_selector, parent, false);
			child.findViewById(R.id.widget_child_container).setOnClickListener(this);
			child.findViewById(R.id.file_container).setOnClickListener(this);

			hrefTitleView = (TextView) child.findViewById(R.id.widget_form_item_key);
			fileTitleView = (TextView) child.findViewById(R.id.file_key);
			urlList = (FileMediaSelectorListView) child.findViewById(R.id.url_list);
			fileList = (FileMediaSelectorListView) child.findViewById(R.id.file_list);

			WidgetNode widget = getProperty();
			itemKey = WidgetHelper.getBehaviorId(widget);
			String hrefTitle = widget.hasKey("hrefTitle") ? widget.getString("hrefTitle") : null;
			// The link row needs both a behavior to open and a title. If either is missing, the
			// row is hidden.
			if(!StringUtil.isEmpty(itemKey) && !StringUtil.isEmpty(hrefTitle)) {
				hrefTitleView.setText(hrefTitle);
				child.findViewById(R.id.widget_child_container).setVisibility(View.VISIBLE);
			} else {
				child.findViewById(R.id.widget_child_container).setVisibility(View.GONE);
			}
			
			String fileTitle = widget.hasKey("fileTitle") ? widget.getString("fileTitle") : null;
			// The file row depends only on a non-empty fileTitle.
			if(!StringUtil.isEmpty(fileTitle)) {
				fileTitleView.setText(fileTitle);
				child.findViewById(R.id.file_container).setVisibility(View.VISIBLE);
			} else {
				child.findViewById(R.id.file_container).setVisibility(View.GONE);
			}

			WidgetEnvironment env = getHost();
			Bundle args = env.getArguments();
			if(args != null) {
				//文件选择返回
				if(args.containsKey("file_path")) {
					String filePath = args.getString("file_path");

					Media media = new Media();
					File file = new File(filePath);
					media.setType("file");
					media.setFileUri(filePath);
					media.setFileName(file.getName());
					media.setSize(file.length());
					media.setStatus("1");

					if(fileMedia == null) {
						fileMedia = new ArrayList<Media>();
					}
					fileMedia.add(media);

					// The list may have been hidden by onPrepare, so it is made visible before the
					// whole list is rebound.
					if(fileList.getVisibility() == View.GONE) {
						fileList.setVisibility(View.VISIBLE);
					}
					fileList.bindMedia(getHost(), fileMedia);
				}
				//URL 解析
				if(args.containsKey("extra_url")) {
					String url = args.getString("extra_url");
					// The handler and its indicator are set up even if the url turns out empty, so
					// an async load always has a path back to onResult.
					urlPreviewer = new ResultHandler(env, this);
					urlPreviewer.setMode();
					ProgressIndicator loadingView = new ProgressIndicator(env.getContext());
					urlPreviewer.setLoadingIndicator(loadingView);

					if(!StringUtil.isEmpty(url)) {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						// Cached info for this user builds the entry at once. Otherwise the info
						// is loaded asynchronously with the indicator shown, and onResult adds the
						// entry later.
						UrlInfo urlInfo = getLinkService().getCachedUrlInfo(url, UserInfo.getInstance().getUserId());
						if (urlInfo != null) {
							Media media = new Media();
							media.setFileName(urlInfo.getTitle());
							media.setDescrible(urlInfo.getDescription());
							media.setUrl(url);
							media.setFileUri(urlInfo.getIco());
							media.setType("url");
							media.setStatus("1");

							if(urlMedia == null) {
								urlMedia = new ArrayList<Media>();
							}
							urlMedia.add(media);
							
							//Show url list
							if(urlList.getVisibility() == View.GONE) {
								urlList.setVisibility(View.VISIBLE);
							}
							urlList.bindMedia(getHost(), urlMedia);
						} else {
							getLinkService().loadUrlInfo(url, UserInfo.getInstance().getUserId(), true, new WeakResultCallback(urlPreviewer));
							urlPreviewer.getLoadingIndicator().show();
						}
					}
				}
			}
		}
		return child;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 equals Activity.RESULT_OK. Cancelled or data-less results go to the parent, and OK
		// results with other codes are ignored.
		if (-1 == resultCode && data != null) {  
			String url = null, filePath = null;
			switch(requestCode) {  
			case 3059:
				url = null;
				if(data.hasExtra("extra_url")) {
					url = data.getStringExtra("extra_url");
				}
				if(!StringUtil.isEmpty(url)) {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					getHost();
					// This path reads the info synchronously with getUrlInfo instead of the
					// cache-or-load path used in loadView.
					UrlInfo urlInfo = getLinkService().getUrlInfo(url, UserInfo.getInstance().getUserId());
					Media media = new Media();
					media.setFileName(urlInfo.getTitle());
					media.setDescrible(urlInfo.getDescription());
					media.setUrl(url);
					media.setFileUri(urlInfo.getIco());
					media.setType("url");
					media.setStatus("1");

					if(urlMedia == null) {
						urlMedia = new ArrayList<Media>();
					}
					urlMedia.add(media);
					
					//Show url list
					if(urlList.getVisibility() == View.GONE) {
						urlList.setVisibility(View.VISIBLE);
					}
					urlList.bindMedia(getHost(), urlMedia);
				}
				break;
			case 3021:
				filePath = data.getStringExtra("file_path");
				// An empty path only logs a warning and adds nothing.
				if(StringUtil.isEmpty(filePath)) {
					AppLogger.logWarning("VCHrefFileSelector", "path is null");
					break;
				}

				Media media = new Media();
				File file = new File(filePath);
				media.setType("file");
				media.setFileUri(filePath);
				media.setFileName(file.getName());
				media.setSize(file.length());
				media.setStatus("1");

				if(fileMedia == null) {
					fileMedia = new ArrayList<Media>();
				}
				fileMedia.add(media);

				if(fileList.getVisibility() == View.GONE) {
					fileList.setVisibility(View.VISIBLE);
				}
				fileList.bindMedia(getHost(), fileMedia);
				break;
			default :
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onResult(Result result) {
		// Results without a request are dropped, and only request id 4352 is handled.
		Request req = result.getRequest();
		if (req == null) {
			return;
		}

		switch (req.getId()) {
		case 4352:
			UrlRequest urlReq = (UrlRequest) req.getData();
			if(urlReq == null) {
				break;
			}
			// The request's label, not the current user id, is the second lookup argument. The
			// entry's url is the request's url.
			UrlInfo urlInfo = getLinkService().getUrlInfo(urlReq.getUrl(), urlReq.getLabel());
			Media media = new Media();
			media.setFileName(urlInfo.getTitle());
			media.setDescrible(urlInfo.getDescription());
			media.setUrl(urlReq.getUrl());
			media.setFileUri(urlInfo.getIco());
			media.setType("url");
			media.setStatus("1");

			if(urlMedia == null) {
				urlMedia = new ArrayList<Media>();
			}
			urlMedia.add(media);
			
			//Show url list
			if(urlList.getVisibility() == View.GONE) {
				urlList.setVisibility(View.VISIBLE);
			}
			urlList.bindMedia(getHost(), urlMedia);
			break;
		default :
			break;  
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);

		List<Media> medias = state.getMessageContent().getMedias();
		if(medias != null && !medias.isEmpty()) {
			// Each media of type file or url is appended to its list. Other types are skipped here
			// and kept by submitData.
			for(Media m : medias) {
				if("file".equals(m.getType())) {
					if(fileMedia == null) {
						fileMedia = new ArrayList<Media>();
					}
					fileMedia.add(m);
				}
				if("url".equals(m.getType())) {
					if(urlMedia == null) {
						urlMedia = new ArrayList<Media>();
					}
					urlMedia.add(m);
				}
			}
			
			//Show file list
			if(fileMedia != null && !fileMedia.isEmpty()) {
				fileList.setVisibility(View.VISIBLE);
				fileList.bindMedia(getHost(), fileMedia);
			}
			
			//Show url list
			if(urlMedia != null && !urlMedia.isEmpty()) {
				urlList.setVisibility(View.VISIBLE);
				urlList.bindMedia(getHost(), urlMedia);
			}
		} else {
			//Hide file list
			if(fileMedia != null) {
				fileMedia.clear();
				fileList.setVisibility(View.GONE);
			}
			//Hide url list
			if(urlMedia != null) {
				urlMedia.clear();
				urlList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean doSave) {
		MqttMessage message = state.getMessageContent();
		List<Media> medias = message.getMedias();
		// A null media list is treated as empty.
		if(medias == null) {
			medias = new ArrayList<Media>();
		}
		
		List<Media> newMedias = new ArrayList<Media>();
		// Other media keep their order, then all url entries and then all file entries are
		// appended. For example, [image, url A, file B] with urlMedia [C] and fileMedia [D]
		// becomes [image, C, D].
		for(Media m : medias) {
			if(!"url".equals(m.getType()) && !"file".equals(m.getType())) {
				newMedias.add(m);
			}
		}
		
		if(urlMedia != null && !urlMedia.isEmpty()) {
			newMedias.addAll(urlMedia);
		}
		if(fileMedia != null && !fileMedia.isEmpty()) {
			newMedias.addAll(fileMedia);
		}
		
		message.setMedias(newMedias);
		// Never blocks saving, whatever doSave is.
		return true;
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment env = getHost();

		// The link row opens the configured behavior with request 3059. The file row opens the
		// filtered file chooser with request 3021. These are the two codes onActivityResult
		// handles.
		switch(v.getId()) {
		case R.id.widget_child_container:
			WidgetHelper.openBehavior(env, env.getAppId(), null, itemKey, null, 3059);
			break;
		case R.id.file_container:
			Intent selectFile = FileChooser.createFilteredIntent(env.getContext());
			WidgetHelper.startIntentForResult(env, selectFile, 3021);
			break;
		default :
			break;
		}
	}
	
}
