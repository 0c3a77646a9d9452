/*
 * Form item that lets the user pick contacts, or groups and persons in multi-select mode, and
 * keeps the picks as Contact objects for submission. A selection arrives in three ways: the cached
 * binding lookup while the view is first built, the picker results in onActivityResult, and the
 * message supplement list in onPrepare. The first two pass ids through updateSelection, which
 * reads Contact rows from the database; onPrepare builds Contact objects directly. The value text
 * shows joined names in single mode and person and group counts in multi mode, and submitData
 * writes selectedItems into the message as cc receivers.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.AppConfig.ContactPicker;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SelectGroupsAndPersons;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组织机构多选，允许选择群组和人
 */
public class OrgMultiSelectItem extends Widget implements View.OnClickListener {

    /**
     * Set only in loadView from the multipleSelect property. It decides which picker opens,
     * whether names or counts are shown, and whether contacts are split into group and person id
     * lists; before the view is built it is false.
     */
    private boolean multiSelect;
    /**
     * Written by updateSelection, showNames and showCounts, so the view must be built before any
     * of them runs.
     */
    private TextView valueView;

    /**
     * 当前已选择的联系人
     */
    private ArrayList<String> selectedIds;

    /**
     * Contacts behind the current selection; submitData sends this list, and validation fails when
     * it is null or empty.
     */
    private List<Contact> selectedItems;

    /**
     * 当前已选择的群组（多选模式）
     */
    private ArrayList<String> selectedGroupIds;

    /**
     * 当前已选择的人（多选模式）
     */
    private ArrayList<String> mSelectedPersonIds;

    /**
     * Host behavior id, used as the form key for the cached binding lookup; a second lookup passes
     * null instead.
     */
    private String formId;

    /**
     * Category whose cached bindings were last loaded; building the view again for the same
     * category skips the lookup.
     */
    private String categoryId;

    private boolean cacheLoaded;

    @Override
    protected final View loadView(View v, LayoutInflater inflater,
                                  ViewGroup parent) {
        // All setup runs only when the view is first inflated; a reused view is returned
        // unchanged.
        if (v == null) {
            v = inflater
                    .inflate(R.layout.widget_form_item_multi, parent, false);
            View childContainer = v
                    .findViewById(R.id.widget_child_container);
            childContainer.setOnClickListener(this);
            TextView keyView = (TextView) v
                    .findViewById(R.id.widget_form_item_key);
            valueView = (TextView) v
                    .findViewById(R.id.widget_form_item_value);
            WidgetNode property = getProperty();
            multiSelect = WidgetHelper.isTrueProperty(property, "multipleSelect");
            // Right gravity for the value text in multi mode, where it shows counts instead of
            // names.
            if(multiSelect) {
                valueView.setGravity(Gravity.RIGHT);
            }
            String key = WidgetHelper.getTitle(property);
            if (key != null) {
                keyView.setText(key);
            }
            WidgetEnvironment host = getHost();
            formId = host.getBehaviorId();
            // The cached preselection is applied only to an inactive form that is not editing an
            // existing app message, and only when the node's cache property is exactly "1".
            if (!host.isActivated() && !WidgetHelper.isEditingAppMsg(host)) {
                if (property.hasKey("cache")) {
                    String cache = property.getString("cache");
                    if ("1".equals(cache)) {
                        Bundle args = host.getArguments();
                        String catId = null;
                        if (args != null) {
                            if(args.containsKey("category_id")) {
                                catId = args.getString("category_id");
                            }
                        }
                        // A missing or empty category_id argument falls back to category "0", so
                        // the lookup always has a category.
                        if(StringUtil.isEmpty(catId)) {
                            catId = "0";
                        }
                        cacheLoaded = true;
                        if (cacheLoaded && !StringUtil.isEqual(catId, categoryId)) {
                            Context context = host.getContext();
                            categoryId = catId;
                            // Looks up binding kind 5 for this app, user, category and form. Only
                            // a null result triggers the retry without the form id; an empty array
                            // does not.
                            String[] contactIds = ContactBinding.getContactIds(context,
                                    host.getAppId(), UserInfo.getInstance().getUserId(),
                                    5, categoryId, formId);
                            if(contactIds == null) {
                                contactIds = ContactBinding.getContactIds(context,
                                        host.getAppId(), UserInfo.getInstance().getUserId(),
                                        5, categoryId, null);
                            }
                            // A null or empty result leaves the current selection untouched.
                            if (contactIds != null && contactIds.length > 0) {
                                if(selectedIds == null) {
                                    selectedIds = new ArrayList<>();
                                }
                                // selectedIds is replaced rather than merged, then updateSelection
                                // rebuilds the Contact list from the same ids.
                                selectedIds.clear();
                                Collections.addAll(selectedIds, contactIds);
                                updateSelection(contactIds);
                            }
                        }
                    }
                }
            }
        }
        return v;
    }

    /**
     * Copies id, name and avatar from a supplement entry into a Contact. userType becomes the
     * contact type when it parses as an integer, and null, empty or non-numeric values give type
     * 1; for example "7" gives 7 and "x" gives 1.
     */
    private static void fillItem(ContactUser cu, Contact contact) {
        contact.setContactId(cu.getUserId());
        contact.setName(cu.getUserName());
        contact.setAvatar(cu.getAvatar());
        String userType = cu.getUserType();
        if (userType != null && userType.length() > 0) {
            try {
                int type = Integer.parseInt(userType);
                contact.setType(type);
            } catch (Exception e) {
                contact.setType(1);
            }
        } else {
            contact.setType(1);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Only RESULT_OK is handled here; any other result code goes to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                // Single-select picker result. selectedIds is cleared first and refilled from
                // selected_ids_out. With no result Intent, the list stays empty and the display is
                // not touched. A null or empty id array clears both the text and selectedItems
                // through updateSelection.
                case 3052:
                    if (selectedIds == null) {
                        selectedIds = new ArrayList<String>();
                    }
                    selectedIds.clear();
                    String[] ids = null;
                    if (data != null) {
                        ids = data.getStringArrayExtra("selected_ids_out");
                        if (ids != null && ids.length > 0) {
                            Collections.addAll(selectedIds, ids);
                        }
                        updateSelection(ids);
                    }
                    break;

                // Groups-and-persons picker result. Group ids and then person ids are joined into
                // one array; for example, 2 groups and 3 persons give 5 ids, with groups at
                // indexes 0-1 and persons at 2-4. When both are empty, ids is null and the
                // selection is cleared.
                case 3060:
                    int groupIdsLen = 0;
                    int personIdsLen = 0;
                    String[] groupIds = data.getStringArrayExtra("group_ids");
                    String[] personIds = data.getStringArrayExtra("person_ids");
                    if (groupIds != null) {
                        groupIdsLen = groupIds.length;
                    }
                    if (personIds != null) {
                        personIdsLen = personIds.length;
                    }
                    if (groupIdsLen > 0 || personIdsLen > 0) {
                        ids = new String[groupIdsLen + personIdsLen];
                        if (groupIdsLen > 0) {
                            System.arraycopy(groupIds, 0, ids, 0, groupIdsLen);
                        }
                        if (personIdsLen > 0) {
                            System.arraycopy(personIds, 0, ids, groupIdsLen, personIdsLen);
                        }
                    } else {
                        ids = null;
                    }
                    // The old split lists are emptied because updateSelection only appends to
                    // them. It then files each id again by its stored contact type, not by the
                    // array it came from.
                    if (selectedGroupIds != null) {
                        selectedGroupIds.clear();
                    }
                    if (mSelectedPersonIds != null) {
                        mSelectedPersonIds.clear();
                    }
                    updateSelection(ids);
                    break;
            }
        }
    }

    /**
     * Rebuilds selectedItems from ids by reading contacts from the database, then refreshes the
     * value text for the current mode. Null or empty ids clear the text and selectedItems but
     * leave the group and person lists as they are.
     */
    private void updateSelection(String[] ids) {
        if (ids != null && ids.length > 0) {
            List<Contact> list = this.selectedItems;
            if (list == null) {
                list = this.selectedItems = new ArrayList<>();
            } else {
                list.clear();
            }
            Context context = getHost().getContext();
            String currentUserId = UserInfo.getInstance().getUserId();
            int len = ids.length;
            ArrayList<String> tmpIds = new ArrayList<>();
            for(int i = 0; i < len; i++) {
                tmpIds.add(ids[i]);
                // A batch is queried after every 400th id and after the last one; for example, 950
                // ids are queried as 400, 400 and then 150.
                if ((i + 1) % 400 == 0 || i == len - 1) {
                    // 分批查询，每批 400 个
                    ArrayList<Contact> selected = Contact.listContactsByIdsPlain(
                            context,
                            tmpIds.toArray(new String[tmpIds.size()]),
                            currentUserId
                    );
                    if (selected != null) {
                        for (Contact contact : selected) {
                            list.add(contact);
                            // In multi mode each contact is also filed by type: 2, 7, 11, 3 and 4
                            // count as groups, and every other type counts as a person.
                            if(multiSelect) {
                                int type = contact.getType();
                                if (type == 2
                                        || type == 7
                                        || type == 11
                                        || type == 3
                                        || type == 4) {
                                    if (selectedGroupIds == null) {
                                        selectedGroupIds = new ArrayList<>();
                                    }
                                    this.selectedGroupIds.add(contact.getContactId());
                                } else {
                                    if (mSelectedPersonIds == null) {
                                        mSelectedPersonIds = new ArrayList<>();
                                    }
                                    this.mSelectedPersonIds.add(contact.getContactId());
                                }
                            }
                        }
                        selected.clear();
                    }
                    // tmpIds is reset so the next batch starts empty.
                    tmpIds.clear();
                }
            }
            if(!multiSelect) {
                showNames();
            } else {
                showCounts();
            }
        } else {
            valueView.setText("");
            if (selectedItems != null) {
                selectedItems.clear();
            }
        }
    }

    /**
     * Joins names with commas and leaves an empty slot for a null name; for example, A, null, B
     * gives "A,,B". The trailing comma from the loop is removed.
     */
    private void showNames() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            valueView.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Contact contact : selectedItems) {
            String name = contact.getName();
            if (name != null) {
                sb.append(name);
            }
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        valueView.setText(sb.toString());
    }

    /**
     * Builds the text from string resources. The person count comes first, using the school
     * wording when the edition is SCHOOL. The separator follows only if a person part was written,
     * then the group count. When neither list has entries the text is cleared.
     */
    private void showCounts() {
        if ((selectedGroupIds == null || selectedGroupIds.isEmpty())
                && (mSelectedPersonIds == null || mSelectedPersonIds.isEmpty())) {
            valueView.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        Context context = getHost().getContext();
        if (mSelectedPersonIds != null && mSelectedPersonIds.size() > 0) {
            if (AppConfig.edition == Versions.SCHOOL) {
                sb.append(context.getString(R.string.widget_org_list_selector_persons_count_school,
                        mSelectedPersonIds.size()));
            } else {
                sb.append(context.getString(R.string.widget_org_list_selector_persons_count_default,
                        mSelectedPersonIds.size()));
            }
        }
        if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
            if (sb.length() > 0) {
                sb.append(context.getString(R.string.widget_org_list_selector_values_seperator));
            }
            sb.append(context.getString(R.string.widget_org_list_selector_groups_count,
                    selectedGroupIds.size()));
        }
        valueView.setText(sb.toString());
    }

    /**
     * Restores the selection from the message's supplement list. Only entries of type cc whose
     * status is neither "0" nor "d" are used, and the Contacts are built from those entries with
     * fillItem rather than read from the database.
     */
    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage message = state.getMessageContent();
        if (message != null) {
            List<ContactUser> list = message.getSupplementList();
            if (list != null && !list.isEmpty()) {
                ArrayList<String> ids = null;
                ArrayList<Contact> users = null;
                String sGroupCategory = String.valueOf(2);
                String sGroupClass = String.valueOf(7);
                String sGroupClassNotForm = String.valueOf(11);
                String sPublicNo = String.valueOf(3);
                String sPublicNoNotForm = String.valueOf(4);
                // Single mode keeps only group-type entries (user types 2, 7, 11, 3, 4). The
                // existing selection is replaced only if at least one entry matched; otherwise it
                // is left as it was.
                if(!multiSelect) {
                    for (ContactUser cu : list) {
                        String removed = cu.getStatus();
                        if (!"0".equals(removed) && !"d".equals(removed)) {
                            String type = cu.getType();
                            if (StringUtil.equalsNonNull("cc", type)) {
                                String userType = cu.getUserType();
                                if (sGroupCategory.equals(userType) || sGroupClass.equals(userType) || sGroupClassNotForm.equals(userType) || sPublicNo.equals(userType) || sPublicNoNotForm.equals(userType)) {
                                    String id = cu.getUserId();
                                    if (ids == null) {
                                        ids = new ArrayList<String>();
                                    }
                                    ids.add(id);
                                    Contact contact = new Contact();
                                    fillItem(cu, contact);
                                    if (users == null) {
                                        users = new ArrayList<>();
                                    }
                                    users.add(contact);
                                }
                            }
                        }
                    }
                    if (ids != null && !ids.isEmpty()) {
                        selectedIds = ids;
                        selectedItems = users;
                        showNames();
                    }
                } else {
                    // Multi mode keeps every usable cc entry, splits the ids into groups and
                    // persons by user type, and always replaces all three lists. A supplement list
                    // with no usable entries therefore sets them to null and clears the text.
                    ArrayList<String> groupIds = null;
                    ArrayList<String> mPersonIds = null;
                    for (ContactUser cu : list) {
                        String removed = cu.getStatus();
                        if (!"0".equals(removed) && !"d".equals(removed)) {
                            String type = cu.getType();
                            if (StringUtil.equalsNonNull("cc", type)) {
                                String userType = cu.getUserType();
                                String id = cu.getUserId();
                                if (sGroupCategory.equals(userType) || sGroupClass.equals(userType)
                                        || sGroupClassNotForm.equals(userType)
                                        || sPublicNo.equals(userType)
                                        || sPublicNoNotForm.equals(userType)) {
                                    if (groupIds == null) {
                                        groupIds = new ArrayList<String>();
                                    }
                                    groupIds.add(id);
                                } else {
                                    if (mPersonIds == null) {
                                        mPersonIds = new ArrayList<String>();
                                    }
                                    mPersonIds.add(id);
                                }
                                Contact contact = new Contact();
                                fillItem(cu, contact);
                                if (users == null) {
                                    users = new ArrayList<Contact>();
                                }
                                users.add(contact);
                            }
                        }
                    }
                    this.selectedGroupIds = groupIds;
                    this.mSelectedPersonIds = mPersonIds;
                    selectedItems = users;
                    showCounts();
                }
            }
        }
    }

    /**
     * Validation fails with the empty-selection message when nothing is selected. Otherwise
     * selectedItems are written to the message as cc receivers. During validation in multi mode,
     * cc supplement entries with user type 1, 13 or 12 are then flagged to show their
     * organisation. Every path past the empty check returns true.
     */
    @Override
    protected final boolean submitData(WidgetState state, boolean isValidation) {
        boolean result;
        if (isValidation && (selectedItems == null || selectedItems.isEmpty())) {
            WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
            result = false;
        } else {
            MqttMessage message = state.getMessageContent();
            MemberListUtils.fillReceivers(message, "cc", selectedItems);
            if (isValidation && multiSelect) {
                List<ContactUser> list = message.getSupplementList();
                if (list != null && !list.isEmpty()) {
                    String sPersonCategory = String.valueOf(1);
                    String sStudentClass = String.valueOf(13);
                    String sTeachers = String.valueOf(12);
                    for (ContactUser cu : list) {
                        String type = cu.getType();
                        if ("cc".equals(type)) {
                            String userType = cu.getUserType();
                            if (sPersonCategory.equals(userType) || sStudentClass.equals(userType) || sTeachers.equals(userType)) {
                                cu.setShowOrg(true);
                            }
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Opens the picker that matches the mode and preselects the current ids. Single mode uses the
     * default service's pick intent with request 3052; multi mode uses the groups-and-persons
     * screen with request 3060. Both results come back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        WidgetEnvironment host;
        int id = v.getId();
        switch (id) {
            case R.id.widget_child_container:
                if(!multiSelect) {
                    host = getHost();
                    String[] ids = null;
                    if (selectedIds != null && !selectedIds.isEmpty()) {
                        ids = selectedIds.toArray(new String[selectedIds.size()]);
                    }
                    Intent intent = AppConfig.defaultService.createPickIntent(host.getContext(), ids);
                    WidgetHelper.startIntentForResult(host, intent,
                            3052);
                } else {
                    host = getHost();
                    String[] groupIds = null;
                    String[] personIds = null;
                    if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
                        groupIds = selectedGroupIds.toArray(new String[selectedGroupIds.size()]);
                    }
                    if (mSelectedPersonIds != null && !mSelectedPersonIds.isEmpty()) {
                        personIds = mSelectedPersonIds.toArray(new String[mSelectedPersonIds.size()]);
                    }
                    Intent intent = SelectGroupsAndPersons.buildGroupsAndPersonsIntent(host.getContext(), groupIds, personIds);
                    WidgetHelper.startIntentForResult(host, intent, 3060);
                }
                break;
        }
    }

}
