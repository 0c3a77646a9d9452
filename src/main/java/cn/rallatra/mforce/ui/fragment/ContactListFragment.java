/*
 * Shows a loader-backed list of contacts and opens the entry that is tapped. onCreate reads the
 * loader flags (default 4355), filter ids and parent id from the arguments. onViewCreated wraps
 * the list and registers the click listener, and onActivityCreated then starts loader 0.
 * onLoadFinished feeds each result into an adapter that is created on the first delivery and
 * refreshed afterwards. Protected hooks let subclasses change the layout, adapter, loader mode,
 * empty text and click handling, and ContactListItemAdapter fills its rows with the static bind
 * methods.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.SpecialListItem;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ViewContactList;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListFragment extends ProgressDialogFragment implements LoaderCallbacks, OnItemClickListener {
    /**
     * Default loader flags, also used when the arguments lack "get_flags".
     */
    private int flags = 4355;
    private String[] filterIds;
    private ContactListAdapter adapter;
    private String parentContactId;

    private ListAccessor listWrapper;

    private View emptyView;

    /**
     * ContactListItemAdapter passes its clickable flag as largePadding, so the children count is
     * shown only in lists whose header is enabled, and only when the holder has a count view.
     */
    protected static void bindCountItem(Context context, CountViewHolder holder, Contact entry, boolean largePadding) {
        holder.name.setText(entry.getName());
        if (holder.count != null) {
            if (largePadding) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(context.getString(R.string.contact_list_org_item_count_fmt, entry.getChildrenCount()));
            } else {
                holder.count.setVisibility(View.GONE);
            }
        }
        int type = entry.getType();
        // Type 2 entries whose org id is "0" get no icon; every other entry shows one chosen from
        // its type, id and avatar.
        if (2 == type
                && "0".equals(entry.getOrgId())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setIconByType(type, entry.getContactId(), entry.getAvatar());
        }

        // Type 6 names may wrap onto two lines instead of one.
        if (6 == type) {
            holder.name.setSingleLine(false);
            holder.name.setMaxLines(2);
        }
    }

    protected static void bindPersonItem(PersonViewHolder holder, Contact contact) {
        // For type 13 the name and position fields swap, so the position text becomes the main
        // line and the name the secondary one.
        if (contact.getType() == 13) {
            holder.name.setText(contact.getPosition() != null ? contact.getPosition() : "");
            holder.position.setText(contact.getName() != null ? contact.getName() : "");
        } else {
            holder.name.setText(contact.getName() != null ? contact.getName() : "");
            holder.position.setText(contact.getPosition() != null ? contact.getPosition() : "");
        }
        holder.mobile.setText(contact.getMobile() != null ? contact.getMobile() : "");
        holder.icon.setIconByType(contact.getType(), contact.getContactId(), contact.getAvatar());
        holder.org.setText(contact.getOrgName() != null ? contact.getOrgName() : "");
    }

    protected static void bindImageItem(ImageViewHolder holder, Contact contact) {
        holder.name.setText(contact.getName() != null ? contact.getName() : "");
        // The entry must be a SpecialListItem; its order value is used as the drawable resource id
        // for the icon.
        holder.icon.setImageResource(((SpecialListItem) contact).getOrder());
    }

    protected final String getParentContactId() {
        return parentContactId;
    }

    protected boolean isHeaderEnabled() {
        return true;
    }

    protected void openItem(Contact entry) {
        int type = entry.getType();
        // Special items are matched on their virtual id; only the four ids below start a screen,
        // and any other is ignored.
        if (entry instanceof SpecialListItem) {
            // Virtual entries open the matching contact list screen: classes (-10004), interim groups
            // (-10003), organisations (-10002), customers (-10001).
            switch (type) {
                case -10004:
                    startActivity(ViewContactList.createFavoriteIntent(getActivity()));
                    break;
                case -10003:
                    startActivity(ViewContactList.createRecentIntent(getActivity()));
                    break;
                case -10002:
                    startActivity(ViewContactList.createOrganizationIntent(getActivity()));
                    break;
                case -10001:
                    startActivity(ViewContactList.createContactsIntent(getActivity()));
                    break;
            }
        } else {
            // Type 0 opens a chat with the contact; every other type, 5 and 6 included, opens
            // ContactInfo with the entry's type, id, name and avatar.
            switch (type) {
                case 0:
                    startActivity(Chat.createIntent(getActivity(), entry.getContactId()));
                    break;
                case 5:
                    startActivity(ContactInfo.createIntentWithAvatar(getActivity(), entry.getType(), entry.getContactId(),
                            entry.getName(), entry.getAvatar(), false));
                    break;
                case 6:
                    startActivity(ContactInfo.createIntentWithAvatar(getActivity(), entry.getType(), entry.getContactId(),
                            entry.getName(), entry.getAvatar(), false));
                    break;
                default:
                    startActivity(ContactInfo.createIntentWithAvatar(getActivity(), entry.getType(), entry.getContactId(),
                            entry.getName(), entry.getAvatar(), false));
                    break;
            }
        }
    }

    protected ListAccessor createListWrapper(View content) {
        // The layout must contain a ListView with id list; subclasses can return another
        // ListAccessor.
        return new ListViewAccessor((ListView) content.findViewById(R.id.list));
    }

    protected boolean shouldShowEmptyView() {
        return true;
    }

    protected int getLayoutResId() {
        return R.layout.contact_list;
    }

    protected void onEmptyViewCreated(View emptyView) {
    }

    protected ContactListAdapter createAdapter() {
        return new ContactListItemAdapter(getActivity());
    }

    protected CharSequence getEmptyText() {
        return getString(R.string.empty_list);
    }

    protected int getLoaderMode() {
        return 1;
    }

    protected boolean isMultiChoice() {
        return false;
    }

    /**
     * Null until onViewCreated has run.
     */
    protected final ListView getListView() {
        return listWrapper != null ? listWrapper.getListView() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved state is passed as loader arguments, but onCreateLoader does not read them.
        // initLoader reuses an existing loader 0, so a recreated view receives the last result
        // again through onLoadFinished.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments keep the defaults: flags 4355, no filter and no parent.
            flags = args.getInt("get_flags", 4355);
            filterIds = args.getStringArray("filter_ids");
            parentContactId = args.getString("parent_contact_id");
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every query input comes from the hooks and from fields set in onCreate, plus the user id
        // held by UserInfo.
        return AppConfig.defaultService.createLoader(getActivity(), getLoaderMode(), getFlags(), filterIds,
                isMultiChoice(), parentContactId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old list is invalidated and its items nulled; dropping adapter and emptyView makes
        // the next onLoadFinished build both again for the new view.
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter.setItems(null);
            adapter = null;
        }
        emptyView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapter != null) {
            // Asking the AdapterView rather than the adapter keeps positions right when header
            // views shift them. Section titles and other non-Contact items are ignored, as are
            // clicks after the adapter has been dropped.
            Object object = adapterView.getItemAtPosition(position);
            if (object instanceof Contact) {
                openItem((Contact) object);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0:
                List entries = (List) data;
                if (adapter == null) {
                    // On the first delivery the adapter is created and configured before it is
                    // handed to the list. With the default loader mode 1, 1 & 2 is 0, so rows get
                    // normal padding; mode 3 would turn large padding on.
                    adapter = createAdapter();
                    adapter.setItems(entries);
                    adapter.setClickable(isHeaderEnabled());
                    adapter.setLargePadding((getLoaderMode() & 2) != 0);
                    listWrapper.setAdapter(adapter);
                } else {
                    // Later deliveries only swap the items and notify the list.
                    adapter.setItems(entries);
                    adapter.notifyDataSetChanged();
                }

                if (shouldShowEmptyView()) {
                    if (emptyView == null) {
                        // The layout must have an empty_item view inside the content view, holding
                        // an empty_text TextView; this lookup runs once for each view.
                        emptyView = getView().findViewById(R.id.content).findViewById(R.id.empty_item);
                        listWrapper.setEmptyView(emptyView);
                        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
                        emptyTextView.setVisibility(View.VISIBLE);
                        emptyTextView.setText(getEmptyText());
                        onEmptyViewCreated(emptyView);
                    } else {
                        // After the first result, the empty view is re-attached only if the list
                        // points at a different one.
                        if (listWrapper.getEmptyView() != emptyView) {
                            listWrapper.setEmptyView(emptyView);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.contact_list_title);
        listWrapper = createListWrapper(view);
        // The list does not save its own view state, so nothing is restored into it when the
        // fragment is recreated.
        listWrapper.disableSaveState();
        listWrapper.setOnItemClickListener(this);
    }

    public final ListAccessor getListWrapper() {
        return listWrapper;
    }

    protected final ContactListAdapter getAdapter() {
        return adapter;
    }

    protected final String[] getFilterIds() {
        return filterIds;
    }

    protected final ArrayList<String> getFilterIdList() {
        // Returns null, not an empty list, when there are no filter ids; otherwise it returns a
        // new copy, so {"a","b"} gives ["a","b"].
        ArrayList<String> filterList =
                filterIds != null && filterIds.length > 0 ? new ArrayList<String>() : null;
        if (filterIds != null && filterIds.length > 0) {
            Collections.addAll(filterList, filterIds);
        }
        return filterList;
    }

    /**
     * Subclasses may override this to change the flags sent to the loader.
     */
    protected int getFlags() {
        return flags;
    }

    /**
     * The loader's contact scope: the "get_flags" this list was opened with.
     */
    protected final int getLoaderScope() {
        return getFlags();
    }

    /**
     * The ids the loader leaves out ("filter_ids").
     */
    protected final String[] getLoaderFilter() {
        return getFilterIds();
    }
}
