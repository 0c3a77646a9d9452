/*
 * Single-line key/value row using its own layout. On first inflation it can zero the value's left
 * margin and add an extra icon to the left of the key. Both depend on hooks that subclasses
 * override and that are off by default.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

/**
 *     +----------------+
 *     | Key   Value >  |
 *     +----------------+
 */
public class SingleLineFormItem extends AbstractTextFormItem {

    @Override
    protected View loadView(View v, LayoutInflater inflater, ViewGroup parent) {
        if (v == null) {
            v = super.loadView(v, inflater, parent);
            
            // Only a left-aligned value in a subclass that opts in loses its margin; the cast
            // requires margin layout params.
            if (!isValueRightAligned() && shouldResetLeftMargin()) {
                ViewGroup.LayoutParams params = getValueView().getLayoutParams();
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                p.leftMargin = 0;
            }
            
            int resId = getExtraIconRes();
            // A resource id of 0 means no extra icon.
            if (resId != 0) {
                ContactCard.setLeftDrawable(v.getContext(), getKeyView(), resId);
            }
        }
        return v;
    }

    protected boolean shouldResetLeftMargin() {
        return false;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.widget_card_form_item_single;
    }
    
    protected int getExtraIconRes() {
        return 0;
    }
}
