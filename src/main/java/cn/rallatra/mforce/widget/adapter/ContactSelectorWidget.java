/*
 * Lets the user build a list of contacts for a message and writes it into the message's receivers
 * on submit. The selection lives in selectedMembers. That list is handed to the grid adapter on
 * first use and replaced wholesale by each addMembers call. Those calls come from a preset
 * argument, the current user, a cached category, a message's supplement list or the picker result
 * (request 3000, started by ContactGridListener). Subclasses adjust the behaviour through
 * getSourceType, getMemberRole, acceptMember, canSubmitEmpty and the grid hooks. loadView binds
 * the grid and adapter that addMembers and refreshGrid use, so it must run before either.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.base.grid.ContactGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.GridItemViewProvider;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget that can select contacts for submission.
 */
public class ContactSelectorWidget extends Widget {

    private MFContactGrid grid;
    private ContactGridAdapter gridAdapter;

    /**
     * Current selection. It is null until the first addMembers call and is set back to null by
     * clearSelectedMembers.
     */
    private List<Contact> selectedMembers;
    /**
     * Set once the picker returns a result, and reported by handleBack.
     */
    private boolean hasInput;
    private String title;

    /**
     * Whether the current user may appear in the picker. Set in loadView from
     * isSelectSelfByDefault and the selectMySelf property.
     */
    protected boolean includeSelf;

    /**
     * Host behavior id, used as the scope for cached contact lookups.
     */
    private String searchScope;
    /**
     * Category last loaded from cache. A repeat request for the same id is ignored.
     */
    private String categoryId;
    /**
     * True only when the cache property is "1", and gates loadCategory.
     */
    private boolean cacheEnabled;

    /**
     * Filter applied to each looked-up contact in addMembers. The base class accepts all of them.
     */
    protected boolean acceptMember(Contact contact) {
        return true;
    }

    protected boolean canSubmitEmpty() {
        return false;
    }

    /**
     * Loads the ids cached for a category and selects them. It runs only when caching is on, the
     * id differs from the last one, and the source type is not 0. When the scoped lookup returns
     * null, an unscoped lookup is tried. Found ids replace the selection. If none are found and
     * clearOnEmpty is set, an existing selection is emptied; otherwise it is left as is.
     */
    private void loadCategory(String categoryId, boolean clearOnEmpty) {
        if (cacheEnabled
                && !StringUtil.isEqual(categoryId, this.categoryId)
                && getSourceType() != 0) {
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            // The id is recorded before the lookup, so a later call with the same id is skipped
            // even if this one found nothing.
            this.categoryId = categoryId;
            String[] ids = ContactBinding.getContactIds(context, host.getAppId(),
                    UserInfo.getInstance().getUserId(), getSourceType(), this.categoryId, searchScope);
            if (ids == null) {
                ids = ContactBinding.getContactIds(context, host.getAppId(),
                        UserInfo.getInstance().getUserId(), getSourceType(), this.categoryId, null);
            }
            if (ids != null && ids.length > 0) {
                addMembers(ids);
            } else if (clearOnEmpty && selectedMembers != null) {
                selectedMembers.clear();
                refreshGrid();
            }
        }
    }

    /**
     * Key for the hasInput flag in a state bundle. It includes the class's simple name, so
     * subclasses keep separate keys.
     */
    private String getInputStateKey() {
        return StringUtil.join(new String[]{getClass().getSimpleName(), "_has_input"});
    }

    protected final void markHasInput() {
        hasInput = true;
    }

    /**
     * Passed to the cache lookup. A value of 0, as in CreatorContactSelectorWidget, turns
     * loadCategory off.
     */
    protected int getSourceType() {
        return 1;
    }

    /**
     * Role used both when collecting ids from a message's supplement list and when writing
     * receivers on submit.
     */
    protected String getMemberRole() {
        return "to";
    }

    protected boolean isSelectSelfByDefault() {
        return false;
    }

    protected final String getCurrentUserId() {
        WidgetEnvironment host = getHost();
        return UserInfo.getInstance().getUserId();
    }

    /**
     * Drops the reference without clearing or refreshing the grid. The next addMembers call builds
     * a new list and hands it to the adapter.
     */
    public final void clearSelectedMembers() {
        selectedMembers = null;
    }

    protected final List<Contact> getSelectedMembers() {
        return selectedMembers;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected void onChildEvent(Widget child, int eventId, Object data) {
        switch (eventId) {
            // Event 1014 from a child carries a category id. An empty id maps to "0", and an empty
            // lookup result clears the selection.
            case 1014: {
                String categoryId = (String)data;
                if (StringUtil.isEmpty(categoryId)) {
                    categoryId = "0";
                }
                loadCategory(categoryId, true);
                break;
            }
        }

        super.onChildEvent(child, eventId, data);
    }

    @Override
    protected final boolean isValid() {
        return false;
    }

    @Override
    protected final boolean handleBack() {
        // Reports whether the user has picked contacts through the picker.
        return hasInput;
    }

    @Override
    protected final void restoreState(Bundle outState) {
        super.restoreState(outState);
        outState.putBoolean(getInputStateKey(), hasInput);
    }

    @Override
    protected final void saveState(Bundle savedState) {
        super.saveState(savedState);
        if (savedState != null) {
            hasInput = savedState.getBoolean(getInputStateKey(), false);
        }
    }

    protected void initGrid(MFContactGrid grid) {
        grid.setMode(1);
        grid.setItemViewProvider(new GridItemViewProvider(true));
    }

    protected int getLayoutId() {
        return R.layout.widget_selector_with_title;
    }

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        if (convertView == null) {
            // The default is applied first so the selectMySelf property can override it below.
            // Values other than 1, 0, true or false keep the default.
            includeSelf = isSelectSelfByDefault();
            convertView = inflater.inflate(getLayoutId(), container, false);

            WidgetNode property = getProperty();

            TextView titleText = (TextView) convertView.findViewById(R.id.widget_title_text);
            title = WidgetHelper.getTitle(property);
            titleText.setText(title);

            grid = (MFContactGrid) convertView.findViewById(R.id.widget_grid);
            grid.setEditable(true);
            // The grid and adapter must be bound before any addMembers call below, since
            // addMembers hands its list to the adapter and refreshes the grid.
            bindGrid(grid);

            WidgetEnvironment host = getHost();
            // The scope must be set before loadCategory runs at the end of this method.
            searchScope = host.getBehaviorId();

            if (property.hasKey("selectMySelf")) {
                String s = property.getString("selectMySelf");
                if ("1".equals(s) || "TRUE".equalsIgnoreCase(s)) {
                    includeSelf = true;
                } else if ("0".equals(s) || "FALSE".equalsIgnoreCase(s)) {
                    includeSelf = false;
                }
            }

            boolean activated = host.isActivated();
            // Presets apply only to a form that is not activated and is not editing an existing
            // app message.
            if (!activated && !WidgetHelper.isEditingAppMsg(host)) {
                String widgetType = property.getType();
                if ("personSelector".equals(widgetType)
                        || "multiPersonSelector".equals(widgetType)) {
                    Bundle args = getHost().getArguments();
                    boolean pick = false;
                    // A person id passed in the arguments preselects that contact and returns
                    // early, skipping defaultSelectSelf and the cache.
                    if (args != null && args.containsKey("widget_person_selector")) {
                        addMembers(new String[]{args.getString("widget_person_selector")});
                        pick = true;
                    }
                    if (pick) {
                        return convertView;
                    }
                }

                if (WidgetHelper.isTrueProperty(property, "defaultSelectSelf")) {
                    addMembers(new String[]{getCurrentUserId()});
                }
                // With cache "1", the category comes from the category_id argument, defaulting to
                // "0". When cached ids are found for it, they replace any self-selection made just
                // above.
                if (property.hasKey("cache") && "1".equals(property.getString("cache"))) {
                    String categoryId = null;
                    Bundle args = host.getArguments();
                    if (args != null && args.containsKey("category_id")) {
                        categoryId = args.getString("category_id");
                    }
                    if (StringUtil.isEmpty(categoryId)) {
                        categoryId = "0";
                    }
                    cacheEnabled = true;
                    loadCategory(categoryId, false);
                }
            }
        }

        return convertView;
    }

    /**
     * Replaces the selection with the contacts for the given ids, while null or empty input leaves
     * it untouched. The list is created and handed to the adapter on the first call, then cleared
     * and refilled in place on later calls. Ids with no contact, or rejected by acceptMember, are
     * dropped.
     */
    protected final void addMembers(String[] ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }

        List<Contact> members = selectedMembers;
        if (members == null) {
            members = new ArrayList<Contact>();
            ContactGridAdapter gridAdapter = getGridAdapter();
            gridAdapter.setItems(members);
            selectedMembers = members;
        } else {
            members.clear();
        }

        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        String currentUserId = UserInfo.getInstance().getUserId();
        int length = ids.length;
        ArrayList<String> pendingIds = new ArrayList<String>();
        // Contacts are looked up in batches of 300 ids.
        for (int i = 0; i < length; ++i) {
            String memberId = ids[i];
            pendingIds.add(memberId);

            // A batch is flushed every 300 ids and at the end. For 650 ids, used reaches 300, 600
            // and 650, giving batches of 300, 300 and 50.
            int used = i + 1;
            if (used % 300 == 0 || used == length) {
                ArrayList<Contact> loaded = Contact.listContactsByIdsPlain(context,
                        pendingIds.toArray(new String[pendingIds.size()]), currentUserId);
                // A null result skips the batch, and pendingIds is cleared either way.
                if (loaded != null) {
                    for (Contact member : loaded) {
                        if (acceptMember(member)) {
                            members.add(member);
                        }
                    }
                    loaded.clear();
                }
                pendingIds.clear();
            }
        }

        refreshGrid();
    }

    protected ContactGridAdapter getGridAdapter() {
        return gridAdapter;
    }

    protected final MFContactGrid getGrid() {
        return grid;
    }

    protected void refreshGrid() {
        grid.refresh();
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean strict) {
        boolean valid = false;
        if (strict && (selectedMembers == null || selectedMembers.isEmpty())
                && !canSubmitEmpty()) {
            WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
        } else if (strict && selectedMembers != null && selectedMembers.size() > 100) {
            WidgetEnvironment host = getHost();
            WidgetHelper.showMessage(host, host.getContext().getString(R.string.person_limit_count_fmt,
                    title, 100));
        } else {
            MemberListUtils.fillReceivers(state.getMessageContent(), getMemberRole(), selectedMembers);
            valid = true;
        }

        return valid;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage message = state.getMessageContent();
        if (message != null && grid != null) {
            List<ContactUser> supplementList = message.getSupplementList();
            if (supplementList != null && !supplementList.isEmpty()) {
                String[] memberIds = MemberListUtils.collectStudentIds(supplementList, getMemberRole());
                addMembers(memberIds);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns its selection as one string under selected_ids_out. It replaces the
        // current selection and marks the widget as having input.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3000: {
                    if (data != null && data.hasExtra("selected_ids_out")) {
                        String ids = data.getStringExtra("selected_ids_out");
                        addMembers(new String[] {ids});
                        markHasInput();
                    }
                    break;
                }
            }
        }
    }

    protected void bindGrid(MFContactGrid grid) {
        // Creates the adapter and wraps the grid, adapter and a ContactGridListener into the
        // grid's action listener. initGrid then sets the mode and item views, and finally the
        // adapter is attached.
        gridAdapter = new ContactGridAdapter();
        ContactGridAdapter gridAdapter = this.gridAdapter;
        getHost().getContext();
        ContactGridListener listener = new ContactGridListener(this);
        grid.setActionListener(new GridActionListener(grid, gridAdapter, listener));
        initGrid(grid);
        grid.setGridAdapter(this.gridAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart can run before loadView has bound the grid. Like MultiMediaWidget's, the grid
        // adapter is emptied when the widget is recycled.
        if (gridAdapter != null) {
            gridAdapter.clear();
        }
    }
}
