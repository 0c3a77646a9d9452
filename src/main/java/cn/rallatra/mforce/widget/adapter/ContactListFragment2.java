package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contact list widget ("childList"): the contacts of getContactType() related to the signed-in
 * user (type 12, the user's children, by default), loaded by loader 20016. A tap opens the
 * property's behavior with the contact's id and name. Loader 20017, when a subclass provides it,
 * delivers a map from contact id to an unread count shown on the row; loader 20019 a map from
 * contact id to a preview text. Subclasses start extra loaders in showOptionsDialog and destroy
 * them in releaseLoaders, which runs when the widget releases its resources.
 */
public class ContactListFragment2 extends Widget implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private ListView listView;

    private ContactRowAdapter adapter;

    private ContactsLoader contactsLoader;

    /**
     * Type of the contacts listed by the default loader.
     */
    protected int getContactType() {
        return 12;
    }

    /**
     * True to show the host's loading state until the first contact list arrives.
     */
    protected boolean dismissProgress() {
        return true;
    }

    /**
     * Starts the extra loaders of a subclass once the list is set up.
     */
    protected void showOptionsDialog() {
    }

    /**
     * Destroys the extra loaders started in showOptionsDialog.
     */
    protected void releaseLoaders() {
    }

    protected final ListView getListView() {
        return listView;
    }

    protected final ContactRowAdapter getContactAdapter() {
        return adapter;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // All setup runs once on first inflation. A recycled view keeps the list, adapter and
        // loaders set up then.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_list, container, false);
            WidgetEnvironment host = getHost();
            listView = (ListView) view.findViewById(R.id.widget_list);
            adapter = new ContactRowAdapter(host.getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // Runs before any loader starts, so a subclass sees the list before any data arrives.
            onListReady(listView);
            // Loading stays on until the first result of loader 20016 turns it off in
            // onLoadFinished; both steps depend on dismissProgress.
            if (dismissProgress()) {
                host.setLoading(true);
            }
            WidgetHelper.initLoader(host, 20016, this);
            // This class builds no loader for 20017 or 20019. onCreateLoader returns null for them
            // unless a subclass overrides it.
            WidgetHelper.initLoader(host, 20017, this);
            showOptionsDialog();
        }
        return view;
    }

    /**
     * Called once the list and its adapter exist, before any loader starts.
     */
    protected void onListReady(ListView listView) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
        case 20016:
            // The contacts loader is reused. A second request only marks its content changed,
            // which makes it load again.
            if (contactsLoader == null) {
                contactsLoader = new ContactsLoader(getHost().getContext(), getContactType(),
                        UserInfo.getInstance().getUserId());
            } else {
                contactsLoader.onContentChanged();
            }
            loader = contactsLoader;
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case 20016:
            if (dismissProgress()) {
                getHost().setLoading(false);
            }
            // The cast assumes loader 20016 delivers a contact list. onContactsLoaded may replace
            // the list before the adapter gets it.
            adapter.setContacts(onContactsLoaded((List<Contact>) data));
            break;
        case 20017:
            // Anything but a Map clears the counts, so every row shows zero.
            adapter.setCounts(data instanceof Map ? (Map<?, ?>) data : null);
            break;
        case 20019:
            // Anything but a Map clears the previews, so every row shows empty text.
            adapter.setPreviews(data instanceof Map ? (Map<?, ?>) data : null);
            break;
        default:
            break;
        }
    }

    /**
     * The rows to show for a loaded contact list; null shows an empty list.
     */
    protected List<Contact> onContactsLoaded(List<Contact> contacts) {
        return contacts;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Header rows and section rows (type Integer.MIN_VALUE) are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions inside the list's header views map to no contact.
        if (parent instanceof ListView
                && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        Contact contact = (Contact) parent.getItemAtPosition(position);
        if (contact == null || contact.getType() == Integer.MIN_VALUE) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("contact_id", contact.getContactId());
        String name = contact.getName();
        // A missing name is passed on as empty text.
        extra.putString("contact_name", name != null ? name : "");
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), extra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listView is set only after loadView, so loaders are released only if loadView started
        // them.
        if (listView != null) {
            WidgetEnvironment host = getHost();
            releaseLoaders();
            WidgetHelper.destroyLoader(host, 20016);
            WidgetHelper.destroyLoader(host, 20017);
            // Dropping the reference makes the next request for 20016 build a new loader instead
            // of reusing the destroyed one.
            contactsLoader = null;
        }
    }

    /**
     * Loads the contacts of one type related to the user.
     */
    static final class ContactsLoader extends AsyncTaskLoader<List<Contact>> {
        private final int type;
        private final String userId;
        private List<Contact> result;

        ContactsLoader(Context context, int type, String userId) {
            super(context);
            this.type = type;
            this.userId = userId;
        }

        @Override
        public List<Contact> loadInBackground() {
            return ContactRelation.findContactsByType(getContext(), userId, type, userId);
        }

        @Override
        public void deliverResult(List<Contact> data) {
            // The result is cached even while stopped, so onStartLoading can hand it out again
            // without a query.
            result = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            // The cached list is shown at once, and a reload follows only if content changed or
            // nothing is cached yet.
            if (result != null) {
                deliverResult(result);
            }
            if (takeContentChanged() || result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            // Clearing the cache after a reset makes the next start query again.
            result = null;
        }
    }

    /**
     * Rows of the contact list: avatar, name, the preview text and the unread count of each
     * contact. A contact of type Integer.MIN_VALUE is a section row showing only its name.
     */
    static class ContactRowAdapter extends BaseAdapter implements Filterable {
        private final Context context;
        private List<Contact> allContacts;
        private List<Contact> contacts;
        private Map<?, ?> counts;
        private Map<?, ?> previews;

        ContactRowAdapter(Context context) {
            this.context = context;
        }

        final void setContacts(List<Contact> contacts) {
            // A null list becomes empty. Any active filter is dropped, and the shown rows go back
            // to the full list.
            this.allContacts = contacts != null ? contacts : new ArrayList<Contact>();
            this.contacts = allContacts;
            notifyDataSetChanged();
        }

        /**
         * Keeps the rows whose name contains the typed text, ignoring case; section rows stay.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filtering runs off the main thread, and allContacts may still be null before
                    // the first load.
                    List<Contact> source = allContacts != null ? allContacts : new ArrayList<Contact>();
                    List<Contact> kept = new ArrayList<Contact>();
                    // A blank query keeps every row. Matching ignores case, e.g. "LI" keeps a name
                    // containing "li".
                    String key = constraint != null ? constraint.toString().trim().toLowerCase() : "";
                    for (Contact c : source) {
                        String name = c.getName();
                        // Section rows always stay, even when none of their contacts match.
                        if (key.length() == 0 || c.getType() == Integer.MIN_VALUE
                                || (name != null && name.toLowerCase().contains(key))) {
                            kept.add(c);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread; setContacts later replaces this filtered list with
                    // the full one.
                    contacts = (List<Contact>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        final void setCounts(Map<?, ?> counts) {
            this.counts = counts;
            notifyDataSetChanged();
        }

        final void setPreviews(Map<?, ?> previews) {
            this.previews = previews;
            notifyDataSetChanged();
        }

        final List<Contact> getContacts() {
            return contacts;
        }

        @Override
        public int getCount() {
            return contacts != null ? contacts.size() : 0;
        }

        @Override
        public Contact getItem(int position) {
            // No bounds check; callers pass positions below getCount().
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the same contact can get another id when a filter changes the
            // rows.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, 0 for contact rows and 1 for section rows, so the list never hands a
            // section view to a contact row or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType() == Integer.MIN_VALUE ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section rows are disabled, so they take no clicks.
            return getItemViewType(position) == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Contact contact = getItem(position);
            String name = contact.getName();
            if (getItemViewType(position) == 1) {
                // A recycled view here is always a section view, since the list recycles by view
                // type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_section_item,
                            parent, false);
                }
                android.widget.TextView title = (android.widget.TextView) convertView
                        .findViewById(R.id.section_title);
                title.setText(name != null ? name : "");
                return convertView;
            }
            MessageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.app_msg_list_item_normal, parent, false);
                holder = new MessageViewHolder();
                MessageViewHolder.bindViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            String contactId = contact.getContactId();
            if (holder.title != null) {
                holder.title.setText(name != null ? name : "");
            }
            if (holder.icon != null) {
                holder.icon.setIconByType(contact.getType(), contactId, contact.getAvatar());
            }
            if (holder.content != null) {
                // Previews and counts are looked up by contact id; a missing entry shows empty
                // text or a zero count.
                Object preview = previews != null ? previews.get(contactId) : null;
                holder.content.setText(preview != null ? preview.toString() : "");
            }
            if (holder.notifyNumber != null) {
                holder.notifyNumber.setCount(toCount(counts != null ? counts.get(contactId) : null));
            }
            return convertView;
        }

        /**
         * Accepts numbers or numeric text, e.g. " 7 " gives 7 and 7.9 gives 7. Null or non-numeric
         * text gives 0.
         */
        private static int toCount(Object value) {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value != null) {
                try {
                    return Integer.parseInt(value.toString().trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            return 0;
        }
    }
}
