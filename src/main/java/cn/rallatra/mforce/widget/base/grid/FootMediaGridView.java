/*
 * Shows a message's images in a read-only grid. Column width is a third of the display width left
 * after the standard left and right padding. setItems creates the adapter once with that width,
 * uses two columns for exactly four items and three otherwise, then loads the items and redraws
 * through the controller. After registerListener, tapping an image opens the image viewer for that
 * message, starting at the tapped file.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 消息无编辑的多媒体内容.
 */
public class FootMediaGridView extends MFMediaGrid implements MemberGridListener {
	private int columnWidth = 0;
	private PhotoGridAdapter adapter;
	private Context context;
	
	public FootMediaGridView(Context context) {
		super(context);
		initColumns(context);
		this.context = context;
	}

	public FootMediaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColumns(context);
		this.context = context;
	}

	public FootMediaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColumns(context);
		this.context = context;
	}
	
	private void initColumns(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		float paddingWidth = context.getResources().getDimension(R.dimen.usual_padding_left) + context.getResources().getDimension(R.dimen.usual_padding_right);
		// The cast applies to the difference before integer division. For example, a 1080 px
		// display with paddings summing to 60 gives (1080 - 60) / 3 = 340 px per column.
		columnWidth = (int)(width - paddingWidth) / 3;
		setColumnWidth(columnWidth);
	}

	public final void setItems(List<MsgFile> items) {
		if (adapter == null) {
			adapter = new PhotoGridAdapter(columnWidth);
            this.setGridAdapter(adapter);
		}
		
		// Four items are laid out as a 2 by 2 block. Any other count, including a null or empty
		// list, uses three columns.
		if (items != null && items.size() == 4) {
			setNumColumns(2);
		} else {
			setNumColumns(3);
		}
		
		adapter.setItems(items);
		
		refresh();
	}

	@Override
	public final boolean onMemberClick(MemberGridView gridView, int position, View view, Object obj) {
		if (obj instanceof MsgFile) {
			MsgFile attachmentItem = (MsgFile)obj;
			String msgId = attachmentItem.getMsgId();
			String appId = attachmentItem.getAppId();
			long headId = attachmentItem.getId();
			Intent intent = ViewImages.createAppImagesIntent(context, appId, msgId, headId);
			// The viewer intent gets saving enabled and title bar strategy 9 before it is started
			// from the stored context.
			intent = ViewImages.enableSave(intent);
			intent = ViewImages.setTitleBarStrategy(intent, 9);
			context.startActivity(intent);
		}
		// Returns false for every tap, whether or not the viewer was started.
		return false;
	}

	public final void registerListener() {
		this.setItemListener(this);
	}

	@Override
	public final void refresh() {
		MemberGridView memberGridView = this.getController();
		memberGridView.refresh();
	}
}
