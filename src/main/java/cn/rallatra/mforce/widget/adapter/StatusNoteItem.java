/*
 * Text card that shows the message's grouping as a note, only when praise is "1" and the grouping
 * is non-empty. It refreshes on deactivate and when a child raises event 1018.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;

public class StatusNoteItem extends TextCard {

    public StatusNoteItem() {
        super();
    }

    @Override
    protected void onChildEvent(Widget child, int event, Object tag) {
        // Events other than 1018 are ignored.
        switch (event) {
        case 1018:
            updateNote();
            break;
        }
    }
    
    private void updateNote() {
        MqttMessage info = getHost().getAppInfo();
        // Missing app info counts as praise "0", so the note is hidden.
        String praise = info != null ? info.getPraise() : "0";
        if ("1".equals(praise)) {
            String note = info != null ? info.getGrouping() : null;
            if (!StringUtil.isEmpty(note)) {
                setContentVisibility(View.VISIBLE);
                setLabeledValue(note);
                return;
            }
        }
        setContentVisibility(View.GONE);
    }

    @Override
    protected void deactivate() {
        updateNote();
    }
}
