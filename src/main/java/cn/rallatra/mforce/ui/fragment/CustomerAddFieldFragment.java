/*
 * Offers a screen for adding a new field to a customer, with rows for phone, fax, staff and a
 * free-form custom entry. A tap on a row sets fieldType and opens a single-line or multi-line text
 * editor with request code 103. When the editor returns OK, onActivityResult adds fieldType to the
 * result intent as "field_type" and finishes with it. The customer name passed to newInstance is
 * kept in the "title" argument and shown as the screen title.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.MultiTextEditor;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class CustomerAddFieldFragment extends ProgressDialogFragment implements View.OnClickListener {

    /**
     * Set in onClick just before an editor is launched and read back when its result arrives; only
     * the phone row sets "o_phone", and every other row sets null.
     */
    protected String fieldType;

    /**
     * Replaces any existing arguments with a new bundle that holds only "title", which
     * onViewCreated reads back.
     */
    public static Fragment attachTitle(Fragment fragment, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 站在客户角度 添加 一个新的字段
     */
    public static CustomerAddFieldFragment newInstance(String customerName) {
        CustomerAddFieldFragment fragment = new CustomerAddFieldFragment();
        attachTitle(fragment, customerName);
        return fragment;
    }

    /**
     * Overridable so a subclass can reuse this logic with another layout; onCreateView inflates
     * whatever this returns.
     */
    protected int getLayoutId() {
        return R.layout.customer_info_add_new;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0: {
                // Request code 0 closes this screen when its child reports OK.
                closeSelf();
                break;
            }
            // Result of one of the text editors launched from onClick.
            case 103: {
                if (data != null) {
                    // When data is null nothing is tagged, and finishWithResult still receives
                    // null.
                    data.putExtra("field_type", fieldType);
                }
                finishWithResult(data);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.add_new_phone_out:
            case R.id.add_new_fax_out:
            case R.id.add_new_staff_out: {
                // Fax and staff share the single-line editor with phone, but only phone is given a
                // field type.
                if (v.getId() == R.id.add_new_phone_out) {
                    fieldType = "o_phone";
                } else {
                    fieldType = null;
                }
                // Each add row must be a ViewGroup whose first child is a TextView; its label
                // becomes the editor title and goes into the hint, and input is limited to 32
                // characters.
                String extra = ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
                Intent intent = SingleTextEditor.newLimitedIntent(getActivity(), extra, null, null
                        , getString(R.string.hint_input_what, extra), 32);
                startActivityForResult(intent, 103);
                break;
            }
            case R.id.add_new_custom_out: {
                fieldType = null;
                // The custom field uses the multi-line editor with a fixed title and no initial
                // text.
                Intent intent = MultiTextEditor.createIntent(getActivity(),
                        getString(R.string.edit_customer_new_custom), null, null);
                startActivityForResult(intent, 103);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is null unless the fragment was built through newInstance or attachTitle,
        // so creating it any other way fails here.
        String customerName = getArguments().getString("title");
        UiUtils.setTitleTextOf(view, customerName);
        TextView leftBtn = UiUtils.setupTitleLeftBack(view, this);
        leftBtn.setText(R.string.back);

        View faxView = view.findViewById(R.id.add_new_fax_out);
        View staffView = view.findViewById(R.id.add_new_staff_out);
        View customView = view.findViewById(R.id.add_new_custom_out);

        view.findViewById(R.id.add_new_phone_out).setOnClickListener(this);
        faxView.setOnClickListener(this);
        staffView.setOnClickListener(this);
        customView.setOnClickListener(this);
    }
}
