/*
 * Keeps the checked flag for a CheckableView and passes on each real change: it refreshes the
 * owner's drawable state and sets an optional linked Checkable to match. Setting the current value
 * again does nothing.
 */
package cn.rallatra.android.framework.ui.view;

import android.widget.Checkable;

/**
 * CheckableHelper
 */
public final class CheckableHelper {

    private CheckableView owner;
    private Checkable checkable;
    private boolean checked = false;

    public CheckableHelper(CheckableView checkableView) {
        this.owner = checkableView;
    }

    public final void setCheckable(Checkable checkable) {
        this.checkable = checkable;
    }

    public final void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            owner.refreshDrawableState();
            if (checkable != null) {
                checkable.setChecked(checked);
            }
        }
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void toggle() {
        setChecked(!checked);
    }

}
