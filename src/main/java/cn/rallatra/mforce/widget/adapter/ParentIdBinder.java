/*
 * Widget that, on a forced submit, copies the property's "value" into the message's parent id when
 * its "dataMapKey" is "parentId". It reports success in every case.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class ParentIdBinder extends Widget {

    @Override
    protected final boolean usesOwnView() {
        return false;
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean forceChanged) {
        if(forceChanged) {
            final WidgetNode property = getProperty();
            if(property.hasKey("dataMapKey") && property.hasKey("value")) {
                String key = property.getString("dataMapKey");
                String value  = property.getString("value");
                if("parentId".equals(key)) {
                    // A value of "1" leaves the existing parent id unchanged.
                    if(!"1".equals(value)) {
                        state.getMessageContent().setParentId(value);
                    }
                }
            }
        }
        return true;
    }
}
