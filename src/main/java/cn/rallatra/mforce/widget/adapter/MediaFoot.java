/*
 * Shows the attachments of a message under a card: images or videos, files and links, loaded as
 * MsgFile records for the host's app, message id and current user. deactivate groups the records
 * by type once. It shows either one large image or a grid for media, and binds the file and link
 * lists; the container is hidden when nothing is found. onClick opens the single image in the
 * image viewer. For a tapped file_view it opens a link through a view intent or a file through
 * FileOpener.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment.Image;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;
import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;

public class MediaFoot extends Widget implements View.OnClickListener {

	/**
	 * Set at the end of the first deactivate, even when no records are found, so the database
	 * query and binding run only once.
	 */
	private boolean loaded = false;
	
	private View container;
	private FootFileMediaListView urlList;
	private FootFileMediaListView fileList;
	private FootMediaGridView mediaGrid;
	private ImageView singleImage;
	
	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.widget_foot_card_media_view, 
					systemParent, false);
			
			singleImage = (ImageView) v.findViewById(R.id.foot_img_single);
			singleImage.setOnClickListener(this);
			
			mediaGrid = (FootMediaGridView) 
					v.findViewById(R.id.widget_grid);
			// Auto-add is switched off and the grid's listener is registered once, at inflation.
			mediaGrid.setAutoAdd(false);
			mediaGrid.registerListener();
			
			container = v.findViewById(R.id.widget_child_container);
			urlList = (FootFileMediaListView) 
					v.findViewById(R.id.url_list);
			fileList = (FootFileMediaListView) 
					v.findViewById(R.id.file_list);
			
		} else {
			v = oldView;
		}
		
        return v;
	}

	@Override
	protected final void deactivate() {
		if (!loaded) {
			WidgetEnvironment env = getHost();
			Context ctx = env.getContext();
			ArrayList<MsgFile> items = MsgFile
					.findByTypes(ctx, env.getAppId(), env.getMsgId(), 
							new int[] { 0, 9, 3 },
							UserInfo.getInstance().getUserId());
			
			if (items == null || items.isEmpty()) {
				container.setVisibility(View.GONE);
			} else {
				//分类
				ArrayList<MsgFile> mediaList = null;
				ArrayList<MsgFile> fileList = null;
				ArrayList<MsgFile> urlList = null;
				// Type 9 records go to the link list, type 3 to the file list and type 0 to the
				// media list. Each list stays null until a record of its type appears. These
				// locals shadow the view fields of the same name, hence the this. prefix below.
				for (MsgFile c : items) {
					if (9 == c.getType()) {
						if (urlList == null) {
							urlList = new ArrayList<MsgFile>();
						}
						urlList.add(c);
					} else if (3 == c.getType()) {
						if (fileList == null) {
							fileList = new ArrayList<MsgFile>();
						}
						fileList.add(c);
					} else if (c.getType() == 0) {
						if (mediaList == null) {
							mediaList = new ArrayList<MsgFile>();
						}
						mediaList.add(c);
					}
				}
				
				container.setVisibility(View.VISIBLE);
				
				//绑定媒体数据：图片，视频
				if (mediaList != null && !mediaList.isEmpty()) {
					// A single media record is shown in singleImage, with the record kept in its
					// tag for onClick. Two or more records go to the grid.
					if (mediaList.size() == 1) {
						mediaGrid.setVisibility(View.GONE);
						singleImage.setVisibility(View.VISIBLE);
						MsgFile f = mediaList.get(0);
						singleImage.setTag(f);
						
						String lp = f.getLocalUri();
						// A local copy is used only when its path is non-empty and the file
						// exists. Otherwise the remote URI is resolved to a server URL.
						boolean isLocalExist = !StringUtil.isEmpty(lp) 
								&& new File(lp).exists();
						String url;
						if (isLocalExist) {
							url = lp;
						} else {
							String current = f.getRemoteUri();
							url = ServerUrls.resolveUrl(current);
						}
						
						ImageDisplay.displayGrow(singleImage, url);
					} else {
						singleImage.setVisibility(View.GONE);
						mediaGrid.setVisibility(View.VISIBLE);
						mediaGrid.setItems(mediaList);
					}
				} else {
					singleImage.setVisibility(View.GONE);
					mediaGrid.setVisibility(View.GONE);
				}
				
				//绑定文件数据
				if (fileList != null && !fileList.isEmpty()) {
					this.fileList.setVisibility(View.VISIBLE);
					this.fileList.bindItems(getHost(), fileList);
				} else {
					this.fileList.setVisibility(View.GONE);
				}
				
				//绑定链接数据
				if (urlList != null && !urlList.isEmpty()) {
					this.urlList.setVisibility(View.VISIBLE);
					this.urlList.bindItems(getHost(), urlList);
				} else {
					this.urlList.setVisibility(View.GONE);
				}
			}
			
			this.loaded = true;
		}
	}

	@Override
	public void onClick(View v) {
		WidgetEnvironment env = getHost();
		Context ctx = env.getContext();
		int id = v.getId();
		switch (id) {
			case R.id.foot_img_single: {
				MsgFile f = (MsgFile) v.getTag();
				if (f != null) {
					// The viewer gets a one-item list starting at position 0, with saving enabled.
					ArrayList<Image> list = new ArrayList<Image>();
					Image i;
					i = new Image();
					i.setRemoteUri(f.getRemoteUri());
					i.setPath(f.getLocalUri());
					i.setId(f.getId());
					list.add(i);
					
					Intent intent = ViewImages.createImagesIntent(ctx, 
							list, 0);
					intent = ViewImages.enableSave(intent);
					intent = ViewImages.setTitleBarStrategy(intent, 9);
					ctx.startActivity(intent);
				}
				break;
			}
			
			case R.id.file_view: {
				MsgFile f = (MsgFile) v.getTag();
				if (f != null) {
					int type = f.getType();
					if (9 == type) {
						String extension = f.getUrl();
						// A link record's URL falls back to the extension of its stored message.
						// When that message is missing, the break leaves the switch and nothing
						// opens.
						if (StringUtil.isEmpty(extension)) {
							AppMsg msg = AppMsg.findByMsgIdInApp(ctx, 
									env.getAppId(), 
									f.getMsgId(), 
									UserInfo.getInstance().getUserId());
							if (msg == null) {
								break;
							}
							extension = msg.getExtension();
						}
						
						if (!StringUtil.isEmpty(extension)) {
							boolean isPrefixSupport = extension
									.startsWith("http://")
									|| extension.startsWith("https://");
							String uri = isPrefixSupport ? extension : (
									"http://" + extension);
							
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri.parse(uri));
							try {
								WidgetHelper.startIntentFromWidget(getHost(), 
										intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (3 == type) {
						// File records are handed to FileOpener with their local and remote URIs,
						// name, length and id.
						FileOpener.openFile(env, 
								f.getLocalUri(), 
								f.getRemoteUri(), 
								f.getFileName(), 
								f.getLength(), 
								f.getId(), 
								3017);
					}
				}
				break;
			}
		}
		
	}

}
