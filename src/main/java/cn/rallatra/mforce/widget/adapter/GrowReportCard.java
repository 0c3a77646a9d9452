/*
 * Shows one field of a growth report carried in the message extension, as a left-aligned
 * single-line row with no arrow. deactivate shows the row only if the message exists, its
 * extension type is 2 or 3, and the extension parses into a GrowReport. Only then does it apply
 * the icon from iconResId and call onPrepare to fill in the value. Subclasses override iconResId
 * and onPrepare to show a different field of the same report.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.GrowReport;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class GrowReportCard extends SingleLineFormItem{

    @Override
    protected final boolean shouldResetLeftMargin() {
        return true;
    }

    @Override
    protected final boolean isValueRightAligned() {
        return false;
    }

    @Override
    protected final void deactivate() {
        setArrowVisible(false);
        WidgetEnvironment env = getHost();
        MqttMessage msg = env.getAppInfo();
        if (msg == null) {
            setChildVisibility(View.GONE);
        } else {
            String extType = msg.getExtensionType();
            // Any other extension type, including null, hides the row.
            if ("3".equals(extType) || ("2".equals(extType))) {
                String ext = msg.getExtension();
                if (StringUtil.isEmpty(ext)) {
                    setChildVisibility(View.GONE);
                } else {
                    GrowReport gr = GrowReport.fromJson(ext);
                    if (gr == null) {
                        setChildVisibility(View.GONE);
                    } else {
                        ContactCard.setLeftDrawable(getHost().getContext(), getKeyView(), iconResId());
                        onPrepare(gr);
                    }
                }
            } else {
                setChildVisibility(View.GONE);
            }
        }
    }

    protected int iconResId() {
        return R.drawable.ic_card_grow_report;
    }

    public void onPrepare(GrowReport gr) {
        String name = gr.getBookName();
        // An empty book name hides the row even though the report parsed.
        if (StringUtil.isEmpty(name)) {
            setChildVisibility(View.GONE);
        } else {
            setChildVisibility(View.VISIBLE);
            setValueText(name);
        }
    }
}
