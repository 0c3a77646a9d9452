/*
 * Shows the organizations a person belongs to. The "person_info" argument is parsed into a
 * PersonInfo, and its RelationInfo entries are listed by org name, with the person's id set as the
 * selected value. Choosing a row finishes with that entry's contact id and org name, and no add
 * button is offered.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.ui.fragment.TextSelectListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class SelectPersonInfoFragment extends TextSelectListFragment<RelationInfo> {
    public SelectPersonInfoFragment() {}

    public static SelectPersonInfoFragment newInstance(
            final String personInfo) {
        Bundle args = new Bundle();
        args.putString("person_info", personInfo);
        SelectPersonInfoFragment f = new SelectPersonInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final String getItemValue(final Object item) {
        // Each row's value is its contact id, while its text is the org name.
        RelationInfo relationInfo = (RelationInfo) item;
        return relationInfo.getContactId();
    }

    @Override
    public final String getItemText(final Object item) {
        RelationInfo relationInfo = (RelationInfo) item;
        return relationInfo.getOrgName();
    }

    @Override
    protected final void onItemChosen(int position, String value) {
        // The position counts list header rows, so they are subtracted to index the items; e.g.
        // one header and position 3 give item 2.
        int index = position - getListView().getHeaderViewsCount();
        List<RelationInfo> list = getItems();
        RelationInfo relationInfo = list.get(index);
        String personId = relationInfo.getContactId();
        String orgName = relationInfo.getOrgName();
        // A missing org name is returned as an empty string, never as null.
        String newOrgName = orgName != null ? orgName : "";

        Intent result = new Intent();
        result.putExtra("selected_id", personId);
        result.putExtra("selected_text", newOrgName);
        finishWithResult(result);
    }

    @Override
    protected final void onDataReady() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("person_info")) {
                String personInfo = args.getString("person_info");
                // An absent or empty argument, or a parse that yields null, leaves the list
                // without items or a selected id.
                if (!StringUtil.isEmpty(personInfo)) {
                    PersonInfo person = PersonInfo.parsePerson(personInfo);
                    if (person != null) {
                        // The person id is set as text, the same type that getItemValue returns
                        // for each row.
                        setSelectedId(String.valueOf(person.getId()));
                        setItems(person.getRelationInfos());
                    }
                }
            }
        }
    }

    @Override
    protected final boolean showAddButton() {
        return false;
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.new_contact_select_org_warn);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(
                view, R.string.new_contact_org_self_title);
    }
}
