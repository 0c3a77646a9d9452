/*
 * Per-row view cache for the event list: each optional section keeps the ViewStub found once in
 * bindHolder next to the view it inflates into on first use in getView.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewStub;

public class EventItemHolder extends ShareCardHolder {
	
	public EventItemHolder(EventListAdapter _owner) {
        owner = _owner;
    }
    
    View tagView;
    ViewStub tagStub;
    View eventContentView;
    ViewStub eventContentStub;
    View eventMediaView;
    ViewStub eventMediaStub;
    View praiseView;
    ViewStub praiseStub;
    View sendFailView;
    View urlView;
    ViewStub urlStub;
    View fileView;
    ViewStub fileStub;
    
    ViewStub eventPositionStub;
    View positionView;
    
    final EventListAdapter owner;
}
