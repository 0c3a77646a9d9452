package cn.rallatra.mforce.widget.adapter;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.rallatra.mforce.logic.db.AppMsg;

import org.achartengine.model.SeriesSelection;

/**
 * Touch handler of the grade line chart. A tap on a point shows the popup with that exam's name
 * and plotted value above the finger; a tap beside every point closes the popup. The event is
 * never consumed, so the chart still pans.
 */
final class GraphicalTouchListener implements View.OnTouchListener {

    final GradeLineChartFragment owner;

    GraphicalTouchListener(GradeLineChartFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a finger-up acts. Any other action, or a chart or grade list not yet set, leaves
        // the popup as it is.
        if (event.getAction() != MotionEvent.ACTION_UP || owner.chartView == null
                || owner.gradeList == null) {
            return false;
        }
        SeriesSelection selection = owner.chartView.getCurrentSeriesAndPoint();
        // Points sit at x = 1..n, in the order of gradeList.
        int index = selection != null ? (int) Math.round(selection.getXValue()) - 1 : -1;
        // A miss, or an x outside 1..n, closes the popup. For example, x = 3 gives index 2, the
        // third grade.
        if (index < 0 || index >= owner.gradeList.size()) {
            GradeLineChartFragment.dismissPopupWindow(owner);
            return false;
        }
        owner.selectedPoint = index;
        AppMsg msg = owner.gradeList.get(index);
        PopupWindow popup = GradeLineChartFragment.obtainPopupWindow(owner);
        String title = msg.getSummary();
        owner.titleView.setText(title != null ? title : "");
        // The value is rounded to a whole number, so 87.6 shows as 88.
        owner.detailView.setText(String.valueOf((int) Math.round(selection.getValue())));
        // The popup is centred horizontally on the finger and its bottom edge sits at the finger.
        int x = (int) event.getRawX() - owner.popupWidth / 2;
        int y = (int) event.getRawY() - owner.popupHeight;
        // An open popup is moved instead of being shown again.
        if (popup.isShowing()) {
            popup.update(x, y, owner.popupWidth, owner.popupHeight);
        } else {
            popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        }
        return false;
    }
}
