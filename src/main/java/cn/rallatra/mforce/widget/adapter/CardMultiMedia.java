/*
 * Shows a thumbnail for the first file of one media type attached to the current message, and
 * opens an image viewer on tap. deactivate looks up the message's files, stores the first match in
 * product, and either hides the container or shows it and calls loadImage; onClick later reads
 * product. Subclasses change the type through getMediaType and can replace loadImage and onClick.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;

public class CardMultiMedia extends Widget implements OnClickListener {

    protected View container;
    protected ImageView image;

    private void setContainerVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    /**
     * Inflates a fresh layout on every call; convertView is not reused.
     */
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        View view = inflater.inflate(R.layout.widget_card_multi_media_show, parent,
                false);
        container = view.findViewById(R.id.widget_child_container);
        image = (ImageView) view.findViewById(R.id.card_multi);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(this);
        return view;
    }

    /**
     * Prefers the local copy when its path is non-empty and the file exists, otherwise resolves
     * the product's remote URI into a full URL. It reads product, so it relies on deactivate
     * having set it.
     */
    protected void loadImage(String localUri) {
        String uri = null;
        if (StringUtil.isEmpty(localUri) || !new File(localUri).exists()) {
            uri = ServerUrls.resolveUrl(getProduct().getRemoteUri());
        } else {
            uri = localUri;
        }
        ImageDisplay.displayDefault(image, uri);
    }

    /**
     * Matched against MsgFile.getType(); 0 here, overridden by subclasses.
     */
    protected int getMediaType() {
        return 0;
    }

    private MsgFile product;

    protected final MsgFile getProduct() {
        return product;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();
        ArrayList<MsgFile> files = MsgFile.findByMsg(host.getContext(),
                host.getAppId(), host.getMsgId(), UserInfo.getInstance()
                        .getUserId());
        if (files == null || files.isEmpty()) {
            setContainerVisibility(View.GONE);
            return;
        }

        product = null;

        int type = getMediaType();
        for (MsgFile file : files) {
            // Takes the first file whose type equals getMediaType(); later matches are ignored.
            if (file.getType() == type) {
                product = file;
                break;
            }
        }

        if (product == null) {
            setContainerVisibility(View.GONE);
            return;
        }

        setContainerVisibility(View.VISIBLE);
        loadImage(product.getLocalUri());
    }

    @Override
    public void onClick(View v) {
        MsgFile file = product;
        if (file == null) {
            return;
        }

        WidgetEnvironment host = getHost();
        Context context = host.getContext();

        // Without a network connection the tap does nothing.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }

        // Opens the viewer for all files of the product's type on this message, not only the one
        // shown, with saving enabled.
        Intent intent = ViewImages.createAppImagesIntent(context,
                host.getAppId(), host.getMsgId(), file.getType());
        intent = ViewImages.enableSave(intent);
        intent = ViewImages.setTitleBarStrategy(intent, 9);

        WidgetHelper.startIntentFromWidget(host, intent);
    }

}
