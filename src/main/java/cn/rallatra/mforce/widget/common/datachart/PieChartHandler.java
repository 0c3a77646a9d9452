/*
 * Receives chart messages on the handler's thread and, for what 0, tells the builder which slice
 * is selected.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.os.Handler;
import android.os.Message;

final class PieChartHandler extends Handler {
    final PieChartBuilder owner;

    PieChartHandler(PieChartBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // msg.obj must be the TurnPieChart; the index falls back to the slice at angle 90
                // and then to slice 0 whenever the previous lookup gives -1.
                TurnPieChart pieChart = (TurnPieChart) msg.obj;
                int idx = pieChart.getSelectIdx();
                if (idx == -1) {
                    idx = pieChart.getItemIndexByAngle(90.0F);
                }

                if (idx == -1) {
                    idx = 0;
                }
                owner.notifySliceSelected(idx);

                break;

            default:
                break;
        }
    }
}
