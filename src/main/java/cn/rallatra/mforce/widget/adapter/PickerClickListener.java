/*
 * Forwards clicks on the group row to the owning ListTimeItem's contact picker.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

/*package*/ final class PickerClickListener implements View.OnClickListener {

    final ListTimeItem owner;

    /*package*/PickerClickListener(ListTimeItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.openContactPicker();
    }
}
