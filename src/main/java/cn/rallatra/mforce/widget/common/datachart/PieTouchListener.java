/*
 * Forwards every touch on the pie view to the ITouchHandler stored in the view's
 * widget_tag_pie_chart tag, and consumes the event whatever the handler returns.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.mforce.R;

import org.achartengine.ITouchHandler;

final class PieTouchListener implements View.OnTouchListener {
    final PieChartBuilder owner;

    PieTouchListener(PieChartBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // The tag must hold an ITouchHandler; createView stores a PieTouchHandler there.
        ITouchHandler ithandler = (ITouchHandler) view.getTag(R.id.widget_tag_pie_chart);
        ithandler.handleTouch(motionevent);
        return true;
    }
}
