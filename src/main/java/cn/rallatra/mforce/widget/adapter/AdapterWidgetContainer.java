/*
 * Concrete WidgetContainer that adds nothing of its own; each constructor hands its host Activity
 * or Fragment straight to the superclass.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.widget.core.WidgetContainer;

public final class AdapterWidgetContainer extends WidgetContainer {

    public AdapterWidgetContainer(Activity activity) {
        super(activity);
    }

    public AdapterWidgetContainer(Fragment parent_) {
        super(parent_);
    }

}
