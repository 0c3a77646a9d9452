/*
 * Shows a list of message media items through an adapter that is created on first bind. It
 * measures its height without an upper limit, so it reports the height of all its rows.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class FileMediaSelectorListView extends ListView {
    private FileMediaAdapter adapter;

    private WidgetEnvironment host;
    
	public FileMediaSelectorListView(Context context) {
		super(context);
	}

	public FileMediaSelectorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileMediaSelectorListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The first call stores the host, creates the adapter, loads the list and attaches the
	 * adapter; later calls only swap the list and notify, so a host passed on a later call is
	 * ignored.
	 */
	public final void bindMedia(WidgetEnvironment host, ArrayList<AppMessage.Media> list) {
	    FileMediaAdapter ba = adapter;
        if (ba  == null) {
            this.host = host;
            ba = adapter = new FileMediaAdapter(this, getContext());
            adapter.setItems(list);
            setScrollContainer(true);
            setAdapter(ba);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Swaps the parent's height spec for AT_MOST with a very large size, so the list measures
		// every row instead of being clamped to the height it was offered.
		int newSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newSpec);
	}
}
