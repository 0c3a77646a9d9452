/*
 * Compact reply list for social messages that adds contact navigation and sharing. Clicking a
 * person or an avatar opens the behavior named in the node with that contact's id and name.
 * onShare shows a progress indicator and asks SocialManager for the message's social data.
 * onResult, for request 5121, builds a ShareInfo from the returned share URL, the stored message
 * preview and its first attachment, then hands it to ShareManager. onStart stops ShareSDK and
 * releases the result handler.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.grades.SocialManager;
import cn.rallatra.mforce.extend.school.net.request.SocialParams;
import cn.rallatra.mforce.extend.school.data.HomePage;
import cn.rallatra.mforce.extend.school.data.SocialResponse;
import cn.rallatra.mforce.logic.ShareInfo;
import cn.rallatra.mforce.logic.ShareManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.util.List;

/**
 * Social message list with sharing support
 */
public class SocialMessageBase extends EventReplyListFragment implements ResultListener {

	private SocialManager remoteService;

	private ShareManager logic;

	private ResultHandler shareHelper;

    /**
     * Creates the ShareManager on the first call and returns the same one afterwards.
     */
    private ShareManager getLogic() {
    	if(logic == null) {
    		logic = new ShareManager(getHost().getContext());
    	}
    	return logic;
    }

    @Override
    protected final boolean isCompactMode() {
    	return true;
    }

    /**
     * Returns the app id; ContactHomepageMessages binds this value as the group rule in its query.
     */
    @Override
    protected final String dismissProgress() {
		return getHost().getAppId();
	}

	@Override
    protected final String updateFooterState() {
    	WidgetNode node = getProperty();
    	// The node's msgBehaviorId replaces the base value whenever the key is present, even if
    	// its value is empty.
    	return node.hasKey("msgBehaviorId") ? node.getString("msgBehaviorId") : super.updateFooterState();
    }

    private void openContact(String id, String name) {
        // Both a contact id and a behavior id on the node are required; otherwise nothing opens.
        if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(WidgetHelper.getBehaviorId(getProperty()))) {
            WidgetEnvironment host = getHost();
            Bundle arguments = new Bundle();
            arguments.putString("contact_id", id);
            arguments.putString("contact_name", name);
            WidgetHelper.openBehavior(host, host.getAppId(), null,
                    WidgetHelper.getBehaviorId(getProperty()), arguments);
        }
    }

    @Override
    public final void onPersonClick(Object item) {
        // Any item that is not a ContactUser is ignored.
        if(item == null || !(item instanceof ContactUser)) {
            return;
        }
        ContactUser contactInfo = (ContactUser)item;
        openContact(contactInfo.getUserId(), contactInfo.getUserName());
    }

    @Override
    public void onClick(View view) {
        WidgetEnvironment host;
        switch (view.getId()) {
            case R.id.rote_icon:
                host = getHost();
                // The avatar view carries the user id in its tag. The name comes from the contact
                // cache and stays null when the cache or the contact is missing.
                String userId = (String)view.getTag();
                String name = null;
                ContactCache cache = ContactCache.getInstance(host.getContext(),
                        UserInfo.getInstance().getUserId());
                if(cache != null) {
                    ContactInfo2 contactInfo = cache.getContact(userId);
                    if(contactInfo != null) {
                        name = contactInfo.getName();
                    }
                }
                openContact(userId, name);
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    @Override
	protected final void onStart() {
		super.onStart();
		getLogic();
        // Stops ShareSDK and drops the handler, so the next share builds a new handler and
        // progress indicator.
        ShareSDK.stopSDK(getHost().getContext());
        if(shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
	    }
    }

    @Override
    protected final void onShare(String messageId) {
    	if(StringUtil.isEmpty(messageId)) {
    		return;
    	}
    	getHost();
    	if(StringUtil.isEmpty(messageId)) {
    		return;
    	}
		// The handler and its progress indicator are built once and reused for later shares until
		// onStart clears them.
		if (shareHelper == null) {
			shareHelper = new ResultHandler(getHost(), this);
			shareHelper.setMode();
			ProgressIndicator proc = new ProgressIndicator(getHost().getContext());
			shareHelper.setLoadingIndicator(proc);
		}
		ResultHandler shareHelper = this.shareHelper;
		shareHelper.getLoadingIndicator().show();
		if (remoteService == null) {
			remoteService = new SocialManager(getHost().getContext());
		}
		// The result comes back through onResult, which takes the message id from the request's
		// SocialParams.
		remoteService.saveKeyedValue(UserInfo.getInstance().getUserId(), messageId,
				new WeakResultCallback(shareHelper));
    }

    @Override
    public final void onResult(Result message) {
    	Request request = message.getRequest();
    	if(request == null) {
    		return;
    	}
    	Object data;
        switch(request.getId()) {
	        case 5121:
	            data = message.getData();
	            if(data == null) {
	                return;
	            }
	            SocialResponse response = (SocialResponse)data;
	            // Any code but 1, a missing home page or a missing share URL ends the share
	            // without a message.
	            if(response.getCode() != 1) {
	            	return;
	            }
	            HomePage homePage = response.getHomePage();
	            if(homePage == null) {
	            	return;
	            }
	            String url = homePage.getShareUrl();
	            if(StringUtil.isEmpty(url)) {
	            	return;
	            }
				data = request.getData();
				String mId = ((SocialParams) data).getSocialId();
				if(StringUtil.isEmpty(mId) || StringUtil.isEmpty(url)) {
					return;
				}
	            String summary = null;
	            WidgetEnvironment host = getHost();
				// The message must exist locally for this app and user; its preview becomes the
				// share text.
				AppMsg appMsg = AppMsg.findByMsgIdInApp(host.getContext(),
						host.getAppId(), mId, UserInfo.getInstance().getUserId());
				if (appMsg == null) {
	                return;
	            }
				summary = appMsg.getPreview();
				ShareInfo shareInfo = new ShareInfo();
				List<MsgFile> msgFiles = MsgFile.findByMsg(host.getContext(),
						host.getAppId(), mId, UserInfo.getInstance()
								.getUserId());
				// At least one of a preview or an attachment is needed to share.
				if ((msgFiles == null || msgFiles.isEmpty()) && StringUtil.isEmpty(summary)) {
	                return;
	            }
				if (!StringUtil.isEmpty(summary)) {
					shareInfo.setText(summary);
				}
				shareInfo.setUrl(url);
				if (msgFiles == null || msgFiles.isEmpty()) {
					// With no attachment, the image is the local path for the name "url".
					shareInfo.setImagePath(NetworkUtils2.getLocalPath(host.getContext(),
							"url"));
				} else {
					// Only the first attachment is used, and its type decides how the image is
					// set.
					MsgFile msgFile = msgFiles.get(0);
					int fileType = msgFile.getType();
					String localUri = msgFile.getLocalUri();
					String remoteUri = msgFile.getRemoteUri();
					switch (fileType) {
					case 0:
						// Uses the local file when it exists, and otherwise the resolved remote
						// URL.
						if (!StringUtil.isEmpty(localUri)
								&& new File(localUri).exists()) {
							shareInfo.setImagePath(localUri);
						} else {
							shareInfo.setImageUrl(ServerUrls.resolveUrl(remoteUri));
						}
						break;
					case 3: {
						// The file must already be downloaded under its local name; a missing or
						// unreadable file shows a message and stops the share.
						String filePath = NetworkUtils2.getLocalPath(host.getContext(),
								NetworkUtils2.toLocalName(msgFile.getFileName()));
						File file = null;
						if (!StringUtil.isEmpty(filePath)) {
							file = new File(filePath);
						}
						if (file == null) {
							WidgetHelper.showMessageRes(host,
									R.string.widget_please_down_file_share);
							return;
						}
						if (file.exists() && file.isFile() && file.canRead()) {
							shareInfo.setImagePath(filePath);
						} else {
							WidgetHelper.showMessageRes(host,
									R.string.file_not_found);
							return;
						}
						break;
					}
					case 9:
						if (!StringUtil.isEmpty(remoteUri)) {
							// A remote URI starting with "http:" is shared as the image URL; any
							// other URI, or none, uses the same local "url" path as the
							// no-attachment case.
							if (remoteUri.startsWith("http:")) {
								shareInfo.setImageUrl(remoteUri);
							} else {
								shareInfo.setImagePath(NetworkUtils2.getLocalPath(host.getContext(),
										"url"));
							}
						} else {
							shareInfo.setImagePath(NetworkUtils2.getLocalPath(host.getContext(),
									"url"));
						}

						break;
					// Other types are shared without an image.
					default:
						break;

					}
				}
				getLogic();
				ShareManager.share(host.getContext(), shareInfo);
				break;
	        default:
	        	break;
        }
    }
}
