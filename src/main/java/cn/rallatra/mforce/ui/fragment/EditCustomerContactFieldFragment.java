/*
 * Adds an email row to CustomerAddFieldFragment. A click on the staff, phone or email row opens a
 * SingleTextEditor titled with the row's label and started with request code 103; all other clicks
 * go to the parent. The phone and email rows set fieldType before launching, while the staff row
 * leaves fieldType unchanged.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.soldalix.mforce.R;

public final class EditCustomerContactFieldFragment extends CustomerAddFieldFragment {

    public static EditCustomerContactFieldFragment newFragment(String customerName) {
        EditCustomerContactFieldFragment f = new EditCustomerContactFieldFragment();
        attachTitle(f, customerName);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // Only the email row is registered here; the staff and phone rows are not registered in
        // this class.
        view.findViewById(R.id.add_new_email_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Intent i = null;
        switch (id) {
        case R.id.add_new_staff_out:
        case R.id.add_new_phone_out:
        case R.id.add_new_email_out:
            // the first child of the clicked row holds the field label
            final String type = ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();

            // Each row passes its own numeric limits to the editor, and the hint is the label
            // wrapped in hint_input_what.
            if (id == R.id.add_new_phone_out) {
                fieldType = "o_mobile";
                i = SingleTextEditor.newLimitedIntent(getActivity(), type, null, null,
                        getString(R.string.hint_input_what, type), 32);
            } else if (id == R.id.add_new_email_out) {
                fieldType = "o_email";
                i = SingleTextEditor.newLinedIntent(getActivity(), type, null,
                        getString(R.string.hint_input_what, type), 1, 64);
            } else if (id == R.id.add_new_staff_out) {
                i = SingleTextEditor.newLinedIntent(getActivity(), type, null,
                        getString(R.string.hint_input_what, type), 3, 400);
            }
            if (i != null) {
                startActivityForResult(i, 103);
            }
            break;
        default:
            // Ids that are not handled here fall through to the parent's click handling.
            super.onClick(v);
            break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_customer_contact_new_field;
    }
}
