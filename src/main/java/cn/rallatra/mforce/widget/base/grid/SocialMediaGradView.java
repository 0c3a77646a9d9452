/*
 * Lays attachments out in fixed-width columns sized from a dimension resource, and acts as its own
 * click listener. setMedia makes one FootImageAdapter with that width and afterwards only replaces
 * its items. A click on an AttachmentItem starts the viewer with saving on, addressed by the
 * attachment's app id, message id and id.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * A read-only attachment grid. Tapping an attachment opens the app image viewer at that file.
 */
public class SocialMediaGradView extends MFMediaGrid implements
        MemberGridListener
{
    private FootImageAdapter mediaAdapter;

    /**
     * Set after initLayout runs and kept so a click can start the viewer activity.
     */
    private Context context;

    private int mediaWidth;

    private int columnCount;

    public SocialMediaGradView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout(context);
        this.context = context;
    }

    public SocialMediaGradView(Context context)
    {
        super(context);
        initLayout(context);
        this.context = context;
    }

    public SocialMediaGradView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout(context);
        this.context = context;
    }

    private void initLayout(Context context)
    {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int availwidth = wm.getDefaultDisplay().getWidth() - getPaddingLeft()
                - getPaddingRight();
        mediaWidth = (int) context.getResources().getDimension(
                R.dimen.widget_social_media_width);
        setColumnWidth(mediaWidth);
        // Example: 1000 px of available width and a 300 px media width give 3 columns; the 100 px
        // left over is not spread across the columns.
        columnCount = availwidth / mediaWidth;
        setNumColumns(columnCount);
    }

    @Override
    public final boolean onMemberClick(MemberGridView memberGrid, int type,
            View view, Object data)
    {
        boolean controlGesture = false;
        // Data of any other type is ignored; the method returns false either way.
        if (data instanceof AttachmentItem)
        {
            AttachmentItem mdd = (AttachmentItem) data;
            String msgId = mdd.getMsgId();
            String appid = mdd.getAppId();

            Intent bigImage = ViewImages.createAppImagesIntent(context, appid,
                    msgId, mdd.getId());
            bigImage = ViewImages.enableSave(bigImage);
            bigImage = ViewImages.setTitleBarStrategy(bigImage, 9);
            context.startActivity(bigImage);
        }
        return controlGesture;
    }

    public final void setMedia(List<AttachmentItem> attachments)
    {
        // Built once with the width from initLayout; later calls only swap the items.
        if (mediaAdapter == null)
        {
            mediaAdapter = new FootImageAdapter(mediaWidth);
            this.setGridAdapter(mediaAdapter);
        }
        mediaAdapter.setItems(attachments);
        refresh();
    }

    public final int getColumnCount()
    {
        // Only initLayout sets this, so it holds the count worked out at construction.
        return columnCount;
    }

    @Override
    public final void refresh()
    {
        getController().refresh();
    }
}
