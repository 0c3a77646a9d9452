/*
 * Binds a list of camera channel nodes to list rows. Each row shows the node's name, an online or
 * offline status label, and a preview image. The list comes in through setCameras and is read on
 * every getCount and getItemView call, so the caller must call notifyDataSetChanged after changing
 * it. When a node has no stored preview source, a capture file is looked up and its file URI is
 * cached back into the node's extra field, so later binds of that row skip the lookup.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.ChannelNode;
import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

final class CameraListAdapter extends BaseListAdapter {
    
    /**
     * Status label color for online nodes, read once from resources in the constructor.
     */
    private int onlineColor;
    
    private int offlineColor;
    
    private LayoutInflater inflater;
    
    private DisplayImageOptions imageOptions;

    /**
     * Account id passed to the capture file lookup; the fragment passes the current user id here.
     */
    private String accountName;
    
    /**
     * Shared with the caller rather than copied, and may be null, in which case getCount reports
     * zero rows.
     */
    private List<ChannelNode> cameras;

    public CameraListAdapter(Context context, String account) {
        inflater = LayoutInflater.from(context);
        accountName = account;
        Resources res = context.getResources();
        onlineColor = res.getColor(R.color.ipcamera_list_status_online);
        offlineColor = res.getColor(R.color.ipcamera_list_status_offline);
    }

    public void setCameras(List<ChannelNode> cameras) {
        this.cameras = cameras;
    }

    @Override
    public int getCount() {
        return cameras != null ? cameras.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    private ChannelNode getItemAt(int position) {
        // There is no bounds check, so position must be below getCount.
        return cameras.get(position);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The display options are built lazily on the first inflated row and reused for all
            // later rows. Loading, an empty URI and a failure all show the same default preview
            // drawable.
            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory()
                .a()
                .showImageOnLoading(R.drawable.bg_ipcamera_list_preview_def)
                .showImageForEmptyUri(R.drawable.bg_ipcamera_list_preview_def)
                .showImageOnFail(R.drawable.bg_ipcamera_list_preview_def)
                .build();
            }

            // A new row is inflated only when no recycled view is offered. The holder stored as
            // its tag lets recycled rows skip the findViewById calls.
            convertView = inflater.inflate(R.layout.ipcamera_list_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ChannelNode cam = getItemAt(position);
        String name = cam.getName();
        // A null name is shown as empty text.
        holder.title.setText(name != null ? name : "");
        
        if (cam.isOnline()) {
            holder.status.setText(R.string.ipcamera_list_online);
            holder.status.setTextColor(onlineColor);
        } else {
            holder.status.setText(R.string.ipcamera_list_offline);
            holder.status.setTextColor(offlineColor);
        }
        
        // The extra field holds the preview URI, and null means none has been found yet. The
        // capture lookup runs only while the SD card is mounted. Once a file exists, its URI is
        // written back so scrolling does not repeat the file check.
        String src = cam.getExtra();
        if (src == null && FileUtil.isSdCardMounted()) {
            String account = accountName;
            cam.getId();
            File captureFile = IpCamManager.getCaptureFile(account, cam.getName(), false);
            if (captureFile != null && captureFile.exists()) {
                String path = captureFile.getPath();
                path = ImageDisplay.toFileUri(path);
                src = path;
                cam.setExtra(src);
            }
        }
        
        // A null source is still handed to the loader, which then shows the empty-URI drawable set
        // in the options.
        MForceApp.getUserImageLoader().displayImage(src, holder.icon, imageOptions);
        return convertView;
    }
}
