/*
 * Specialises ContactMemberFragment for a customer by supplying section titles and the button
 * text, and routes the title's right button to EditCustomerContactFragment for the same contact
 * and read-only flag.
 */
package cn.rallatra.mforce.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 客户以及与甲方交流成员
 */
public class CustomerMembersFragment extends ContactMemberFragment {

    /**
     * 创建 CustomerMembersFragment 实例
     */
    public static CustomerMembersFragment newInstance(String contactId, boolean readOnly) {
        CustomerMembersFragment fragment = new CustomerMembersFragment();
        // The contact id and read-only flag are stored as fragment arguments by the base class.
        putArguments(fragment, contactId, readOnly);
        return fragment;
    }

    @Override
    protected final String getManagersTitle() {
        return getString(R.string.customer_info_managers_tip);
    }

    @Override
    protected final String getMembersTitle() {
        return getString(R.string.customer_info_members_tip);
    }

    @Override
    protected String getAddButtonText() {
        // The add button shows the edit label, and its click is handled in onClick below.
        return getString(R.string.customer_info_action_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn: {
                // The editor is added over the current content through UiUtils, reusing this
                // fragment's contactId and readOnly.
                Fragment edit = EditCustomerContactFragment.newInstance(contactId, readOnly);
                UiUtils.addFragmentToContent(getFragmentManager(), edit);
                break;
            }
            default:
                super.onClick(v);
        }
    }
}
