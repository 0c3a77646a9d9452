/*
 * Initializes ShareSDK when a ShareManager is built, and offers a static share method that opens
 * the OnekeyShare dialog for a ShareInfo. The dialog first gets fixed settings: single sign-on
 * disabled, the app's notification icon and name, a share title, and install and execute URLs. It
 * then gets each ShareInfo field that is non-empty, leaving empty or null fields unset, and show
 * opens it with the given context.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public final class ShareManager extends ContextHolder {

    public ShareManager(final Context context) {
        super(context);
        ShareSDK.initSDK(context);
    }

    public static void share(final Context context, ShareInfo shareInfo) {
        OnekeyShare share = new OnekeyShare();
        share.disableSSOWhenAuthorize();
        share.setNotification(R.drawable.ic_notify, context.getString(R.string.app_name));
        share.setTitle(context.getString(R.string.share));

        // Both URLs are fixed here and are not taken from ShareInfo.
        share.setInstallUrl("http:schoolapp.example");
        share.setExecuteUrl("schoolapp://starActivity");

        String url = shareInfo.getTitleUrl();
        if (!StringUtil.isEmpty(url)) {
            share.setTitleUrl(url);
        }

        String text = shareInfo.getText();
        if (!StringUtil.isEmpty(text)) {
            share.setText(text);
        }

        // The local image path and the image URL are applied independently, so both can be set at
        // once.
        String path = shareInfo.getImagePath();
        if (!StringUtil.isEmpty(path)) {
            share.setImagePath(path);
        }

        path = shareInfo.getImageUrl();
        if (!StringUtil.isEmpty(path)) {
            share.setImageUrl(path);
        }

        // title is reused for the link, comment, site and site URL values, each checked for
        // emptiness on its own.
        String title = shareInfo.getUrl();
        if (!StringUtil.isEmpty(title)) {
            share.setUrl(title);
        }

        title = shareInfo.getComment();
        if (!StringUtil.isEmpty(title)) {
            share.setComment(title);
        }

        title = shareInfo.getSite();
        if (!StringUtil.isEmpty(title)) {
            share.setSite(title);
        }

        title = shareInfo.getSiteUrl();
        if (!StringUtil.isEmpty(title)) {
            share.setSiteUrl(title);
        }

        String filePath = shareInfo.getFilePath();
        if (!StringUtil.isEmpty(filePath)) {
            share.setFilePath(filePath);
        }

        share.show(context);
    }

}
