/*
 * Shows a customer contact's details on top of BasePersonInfoFragment and adds an edit action.
 * addContactProps lays out rows in a fixed order: phone, mobile and email from the contact, each
 * followed by the stored properties for that group. After these come the property groups keyed
 * o_birthday, o_website, o_address, o_remark and o_custom, each placed with its own position
 * value. The title-right button opens the edit screen under request code 1. When that screen
 * returns OK, the contact is reloaded, and if it reports delete_success this fragment finishes and
 * passes the same intent on.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.ui.EditCustomerContact;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 联系人详细信息
 *
 */
public final class CustomerContactInfoFragment extends BasePersonInfoFragment {

    /**
     * 创建Fragment对象
     *
     * @param type       分组类型
     * @param contactId  联系人Id
     * @param name       分组名称
     * @param sessionId  会话Id
     * @param readyOnly  只读
     * @return 联系人详细信息 Fragment对象
     */
    public static CustomerContactInfoFragment newInstance(
            int type, String contactId, String name, String sessionId, boolean readyOnly) {
        // The arguments are stored through the base class's setFragmentArguments; note that the
        // flag parameter is named readyOnly.
        CustomerContactInfoFragment fragment = new CustomerContactInfoFragment();
        setFragmentArguments(fragment, type, contactId, name, sessionId, readyOnly);
        return fragment;
    }

    /**
     * 添加匹配的属性集合
     *
     * @param inflater 布局膨胀器
     * @param key      匹配的查询属性的Key
     * @param position 集合项的位置
     * @param props    查询属性集合
     */
    private void addMatchingItems(
            LayoutInflater inflater, String key, int position, ArrayList<ContactProperty> props) {
        // Scans every property and adds one multi-line row for each property whose key matches,
        // labelled by its sub-key and showing its value, with every row at the same position. A
        // property with an empty sub-key or an empty value is skipped. A null or empty list adds
        // nothing.
        if ((props != null) && !props.isEmpty()) {
            String value;
            String subKey;
            for (ContactProperty p : props) {
                if (StringUtil.equalsNonNull(key, p.getKey())) {
                    value = p.getValue();
                    subKey = p.getSubKey();
                    if (!StringUtil.isEmpty(subKey) && !StringUtil.isEmpty(value)) {
                        addPropItem(inflater, subKey, value, R.layout.pref_item_multi_lines, position);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void addContactProps(
            LayoutInflater inflater, Contact contact, String creator) {
        // The properties are queried once for the creator and shared by every group below; each
        // group checks again for null or empty because the list may be either.
        ArrayList<ContactProperty> props = queryProps(creator);
        // The contact's own phone comes first, then the o_phone properties at position -2.
        addPhoneProp(inflater, contact);
        if ((props != null) && !props.isEmpty()) {
            // 商家电话集合
            addMatchingItems(inflater, "o_phone", -2, props);
        }

        // The contact's own mobile is shown only when it is non-empty, and always ahead of the
        // property mobiles.
        String mobile = contact.getMobile();
        if (!StringUtil.isEmpty(mobile)) {
            addMobileItem(inflater, getString(R.string.customer_contact_info_prop_mobile), mobile);
        }
        if ((props != null) && !props.isEmpty()) {
            // 商家手机号码
            addMobileProps(inflater, props);
        }

        addEmailProp(inflater, contact);
        if ((props != null) && !props.isEmpty()) {
            // 商家邮箱
            addMultiValueProps(inflater, "o_email",
                    getString(R.string.customer_contact_info_prop_email),
                    R.layout.pref_item_multi_lines,
                    -3, props);
            // 商家生日日期
            addMultiValueProps(inflater, "o_birthday",
                    getString(R.string.customer_contact_info_prop_birthday),
                    R.layout.pref_item_multi_lines,
                    -200, props);
            // 商家官网
            addMultiValueProps(inflater, "o_website",
                    getString(R.string.customer_contact_info_prop_website),
                    R.layout.pref_item_multi_lines,
                    -5, props);
            // 商家地址
            addMultiValueProps(inflater, "o_address",
                    getString(R.string.customer_contact_info_prop_address),
                    R.layout.pref_item_multi_lines,
                    -201, props);
            // 商家备注
            addMultiValueProps(inflater, "o_remark",
                    getString(R.string.customer_contact_info_prop_remark),
                    R.layout.pref_item_multi_lines,
                    -4, props);
            // 商家自定义
            addMatchingItems(inflater, "o_custom", 0, props);
            // The list is emptied once every group has read from it; it is not read again in this
            // method.
            props.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isTitleVisible() {
        // The title, which holds the edit button, is visible only when the fragment is not
        // read-only and a contact has been loaded.
        return !isReadOnly() && (getContact() != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, including cancellation of the edit screen, are passed to the base
        // class unchanged.
        if(resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch(requestCode) {
        case 1:
            String contactId = getContactId();
            // The contact is reloaded after every OK return from the editor so that the shown
            // details pick up any edits.
            loadContact(contactId);
            if ((data != null) && data.getBooleanExtra("delete_success", false)) {
                finishWithResult(data);
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        case R.id.title_right_btn:
            String contactId = getContactId();
            // The editor opens only if the contact still exists for the current user; otherwise
            // the tap does nothing.
            if (Contact.existsContact(getActivity(), contactId, UserInfo.getInstance().getUserId())) {
                startActivityForResult(
                        EditCustomerContact.createContactIntent(getActivity(), contactId),
                        1);
            }
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTitleRightButton(view, this).setText(R.string.customer_contact_info_action_edit);
    }
}
