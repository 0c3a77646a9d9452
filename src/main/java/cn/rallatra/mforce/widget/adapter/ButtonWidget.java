/*
 * A form item shown with the button layout: a click opens the behavior named in its property, and
 * event 1023 from a child adjusts its right padding.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class ButtonWidget extends AbstractTextFormItem {

    @Override
    protected void onChildEvent(Widget child, int eventCode, Object data) {
        switch (eventCode) {
            // The event carries an Integer flag: 0 sets the container's right padding to the
            // section-indexer padding, any other value sets it to 0, and the other edges keep
            // their padding.
            case 1023:
                Integer flag = (Integer) data;
                View view = getContainerView();
                if (flag.intValue() == 0) {
                    view.setPadding(view.getPaddingLeft(),
                            view.getPaddingTop(),
                            getHost().getContext().getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.item_padding_right_with_section_indexer),
                            view.getPaddingBottom());
                } else {
                    view.setPadding(view.getPaddingLeft(),
                            view.getPaddingTop(),
                            0,
                            view.getPaddingBottom());
                }
                break;
        }
    }

    @Override
    public void onClick(View arg0) {
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_button;
    }

}
