/*
 * A pull-to-refresh grid of attachment thumbnails. Column width is a third of the display width
 * minus this view's own padding. setItems creates the adapter once, then replaces its items and
 * notifies it on each call. Tapping an item whose type is not 0 opens the image viewer at that
 * attachment's head id.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.ui.ViewImages;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public class FootPullListGridView extends PullToRefreshGridView implements AdapterView.OnItemClickListener {
	private int columnWidth;
	/**
	 * Field initializers run after the super constructor returns and before the constructor body,
	 * so initView normally finds this already set. Its null check re-reads it otherwise.
	 */
	private GridView gridView = this.getRefreshableView();
	private EventPhotoAdapter adapter;
	private Context context;

	public FootPullListGridView(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}
	
	public FootPullListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.context = context;
    }

	public FootPullListGridView(Context context, Mode mode) {
		super(context, mode);
		initView(context);
		this.context = context;
	}
	
	private void initView(Context context) {
		if (gridView == null) {
			gridView = this.getRefreshableView();
		}
		computeColumnWidth(context);
		gridView.setColumnWidth(columnWidth);
		this.setOnItemClickListener(this);
	}
	
	private void computeColumnWidth(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int width = display.getWidth();
	    // Padding is read during construction, so only padding applied by the super constructor is
	    // counted. For example, a 720 px display with no padding gives 240 px columns.
	    columnWidth = (width - this.getPaddingLeft() - this.getPaddingRight()) / 3;
	}
		
	public final void setItems(List<AttachmentItem> items) {
		if (adapter == null) {
			adapter = new EventPhotoAdapter(context, columnWidth);
			gridView.setAdapter(adapter);
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
		Object obj = adapter.getItem(index);
		if (obj instanceof AttachmentItem) {
			AttachmentItem attachmentItem = (AttachmentItem)obj;
			int attachmentType = attachmentItem.getType();
			String appId = attachmentItem.getAppId();
			String msgId = attachmentItem.getMsgId();
			if(attachmentType != 0) {
				// The head id is stored as a string and parsed here. A non-numeric value throws
				// NumberFormatException out of the click handler.
				long headId = Long.parseLong(attachmentItem.getHeadId());
				Intent intent = ViewImages.createAppImagesIntent(context, appId, msgId, headId);
				ViewImages.enableSave(intent);
				context.startActivity(intent);
			}
		}
	}
}
