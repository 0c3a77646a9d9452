/*
 * A form item that does not use its own view and ignores clicks.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

public class EmptyMessageItem extends BaseFormItem {
    @Override
    protected final boolean usesOwnView() {
        return false;
    }

    @Override
    public void onClick(View view) {
    }
}
