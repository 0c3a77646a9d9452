/*
 * Records whether a widget tree is hosted by an activity or a fragment, holding the host only
 * weakly so it can still be garbage-collected.
 */
package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class WidgetContainer {
    /**
     * getReferent returns null once the host has been collected.
     */
    private WeakReference<Object> reference;
    private ContainerType type;

    protected WidgetContainer(Activity activity) {
        // The private constructor sets the reference first, and the type is filled in afterwards.
        this((Object) activity);
        this.type = ContainerType.ACTIVITY;
    }

    protected WidgetContainer(Fragment fragment) {
        this((Object) fragment);
        this.type = ContainerType.FRAGMENT;
    }

    private WidgetContainer(Object referent) {
        this.reference = new WeakReference<Object>(referent);
    }

    public final Object getReferent() {
        return reference != null ? reference.get() : null;
    }

    public final ContainerType getType() {
        return this.type;
    }

    public enum ContainerType {
        ACTIVITY, FRAGMENT, DIALOG
    }
}
