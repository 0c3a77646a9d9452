package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.GrowReport;

/**
 * Shows the report's works name ("cardWorksShow"), like PersonCard shows the author. The row is
 * hidden when the name is empty.
 */
public class WorksCard extends GrowReportCard {

    @Override
    public final void onPrepare(GrowReport gr) {
        String worksName = gr.getWorksName();
        if (StringUtil.isEmpty(worksName)) {
            // An empty name hides only the child row; the card itself stays visible.
            setChildVisibility(View.GONE);
        } else {
            setChildVisibility(View.VISIBLE);
            setValueText(worksName);
        }
    }
}
