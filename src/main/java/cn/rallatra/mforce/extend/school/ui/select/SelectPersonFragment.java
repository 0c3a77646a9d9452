/*
 * Person picker that limits loaded and searched contacts to one person type and returns the chosen
 * ids with a contact id from its arguments. onCreate reads contact_id, personType and tipTitle
 * before the parent initializes, and onCreateLoader passes them to the list and keyword loaders.
 * onLoadFinished collects loaded ids into allIds. For type 12 the OK button shows selected over
 * loaded counts, and submitSelection sends the result to SelectOrgPerson.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.loader.ContactKeywordLoader;
import cn.rallatra.mforce.extend.school.loader.TypedContactLoader;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class SelectPersonFragment extends SelectOrgFragment {
    /**
     * Read from contact_id; given to both loaders and returned with the selection.
     */
    private String contactId;
    /**
     * Person type code from the arguments, defaulting to 1. The value 12 switches the OK label and
     * the empty-selection tip.
     */
    private int personType;
    /**
     * Toast text for a type-12 submit with nothing selected; when it is empty the check is
     * skipped.
     */
    private String tipTitle;
    /**
     * Created on the first search and reused for every later keyword.
     */
    private ContactKeywordLoader searchLoader;

    /**
     * Single-element type filter built from personType, given to both loaders.
     */
    private int[] rebuildNewlySelected() {
        return new int[]{personType};
    }

    /**
     * select_type is fixed to select_person, which onLoadFinished checks before collecting ids.
     * personType defaults to 1 when the intent lacks it.
     */
    public static SelectPersonFragment newInstance(Intent data) {
        SelectPersonFragment f = new SelectPersonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("get_flags", data.getIntExtra("get_flags", 0));
        bundle.putStringArray("selected_ids_in", data.getStringArrayExtra("selected_ids_in"));
        bundle.putStringArray("filter_ids", data.getStringArrayExtra("filter_ids"));
        bundle.putString("contact_id", data.getStringExtra("contact_id"));
        bundle.putString("title", data.getStringExtra("title"));
        bundle.putString("select_type", "select_person");
        bundle.putInt("personType", data.getIntExtra("personType", 1));
        bundle.putString("tipTitle", data.getStringExtra("tipTitle"));
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void submitSelection() {
        // An empty selection is sent as null rather than as an empty array, together with
        // contactId.
        String[] selected = null;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            selected = selectedIds.toArray(new String[selectedIds.size()]);
        }
        if (isInDualPanel()) {
            popWithResult(SelectOrgPerson.buildResult(selected, contactId));
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectOrgPerson) {
                ((SelectOrgPerson) activity).returnResult(selected, contactId);
            }
        }
    }

    /**
     * Selecting all replaces the whole selection with allIds, so allIds must be non-null
     * when selectAll is true.
     */
    @Override
    protected final void applySelectAll() {
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        // Clearing first makes the result exactly allIds, dropping earlier choices that are not
        // among the loaded ids.
        if (selectAll) {
            selectedIds.clear();
            selectedIds.addAll(allIds);
        } else {
            selectedIds.clear();
        }
    }

    @Override
    protected final void updateOkButton() {
        // For type 12 the label shows selected over loaded counts. Example: 3 selected of 10
        // loaded formats next_step_fmt with "3/10", and with nothing loaded it reads next_step.
        // Other types use the parent's label.
        if (12 == personType) {
            int pickedCount = allIds == null ? 0 : allIds.size();
            int selectedCount = selectedIds != null ? selectedIds.size() : 0;
            if (okButton != null) {
                if (pickedCount > 0) {
                    okButton.setText(getString(R.string.next_step_fmt, selectedCount + "/" + pickedCount));
                } else {
                    okButton.setText(R.string.next_step);
                }
            }
        } else {
            super.updateOkButton();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // When type 12 has no selection and a tip is set, the tip is shown and the click stops
            // here. Otherwise the case falls through to default and the parent handles the click.
            case R.id.title_right_btn: {
                if (12 == personType
                        && (selectedIds == null || selectedIds.isEmpty())
                        && !StringUtil.isEmpty(tipTitle)) {
                    showShortToast(tipTitle);
                    break;
                }
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The fields are read before super.onCreate so they are already set when the parent's
        // creation code runs.
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        personType = args.getInt("personType", 1);
        tipTitle = args.getString("tipTitle");
        super.onCreate(savedInstanceState);
    }


    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Loader 0 lists contacts filtered by contactId and the single person type.
            case 0:
                TypedContactLoader loader = new TypedContactLoader(getActivity(), getLoaderMode(),
                        getFlags(), getFilterIds(), getParentContactId(), UserInfo.getInstance().getUserId());
                loader.setFilterValue(contactId);
                loader.setTypeCodes(rebuildNewlySelected());
                return loader;
            case 1: {
                // Loader 1 searches by the keyword in args; the first call configures and returns
                // a new loader.
                String nkeyword = args.getString("search_keyword");
                if (searchLoader == null) {
                    searchLoader = new ContactKeywordLoader(getActivity(), getFlags(), getFilterIds(), getParentContactId(), UserInfo.getInstance().getUserId());
                    searchLoader.setQuery(nkeyword);
                    searchLoader.setSearchKeyword(contactId);
                    searchLoader.setTypeCodes(rebuildNewlySelected());
                    searchLoader.setMatchValue(nkeyword);
                    return searchLoader;
                }
                // reuse the existing search loader with the new keyword
                searchLoader.setMatchValue(nkeyword);
                searchLoader.setQuery(nkeyword);
                // onContentChanged makes the reused loader load again with the new query.
                searchLoader.onContentChanged();
                return searchLoader;
            }
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The parent does not clear allIds on view teardown, so it is cleared here.
        if (allIds != null) {
            allIds.clear();
        }
    }

    /**
     * Collects ids of types 1 and 12 into allIds, without repeats, before super merges picks
     * and computes selectAll. allIds grows across loads.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        if (data != null) {
            String selectType = getSelectType();
            // Only screens built with select_type select_person, as newInstance sets it, collect
            // ids here.
            if ("select_person".equals(selectType)) {
                List<Contact> list = (List<Contact>) data;
                if (!list.isEmpty()) {
                    for (Object item : list) {
                        if (item instanceof Contact) {
                            Contact contact = (Contact) item;
                            if (contact != null) {
                                if ((1 == contact.getType() || 12 == contact.getType())) {
                                    if (allIds == null) {
                                        allIds = new ArrayList<String>();
                                    }

                                    if (!allIds.contains(contact.getContactId())) {
                                        allIds.add(contact.getContactId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The base class runs for every load, with or without data.
        super.onLoadFinished(loader, data);
    }

}
