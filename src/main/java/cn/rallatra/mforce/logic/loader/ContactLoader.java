/*
 * Loads a contact list in the background for a mode bit mask, post-processes it and optionally
 * prefixes it with a section index. queryContacts picks the database query from the mode.
 * loadInBackground then passes the rows through ListItemHelper, may put a customer entry first,
 * drops names found in excludedKeys, and sorts into sections when flags bit 1 is set. The three
 * section providers are created in onStartLoading and must exist before a sorted load runs.
 * filterStates carries search results from queryContacts to ContactSortKeyer, which runs on the
 * same background thread during buildSectionIndex. Content observers registered on start trigger
 * reloads and are unregistered on reset.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.PickerBridge;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CrUris;

import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactLoader extends BaseAsyncLoader {

    /**
     * Bit 1 turns on sectioning through buildSectionIndex. Bit 2 puts the SectionIndex object at
     * position 0 of the result, but it is only read when bit 1 is also set.
     */
    private final int        flags;
    /**
     * Mode bit mask. It selects the query branch, enables the extra content observer for bit 2,
     * and enables the customer entry for 0x1000.
     */
    private final int        mode;
    private final String     orgKey;
    private final String[]   extraKeys;
    private final boolean    includeFlag;
    private String           keyword;
    /**
     * Compared against contact names, not ids. A null or empty array turns the filter off.
     */
    private String[]         excludedKeys;
    /**
     * Last accepted result. onStartLoading delivers it again, and onReset clears it.
     */
    private List             items;

    private ForceLoadContentObserver contentObserver;

    /**
     * Set by rollbackContentChanged so that the next takeContentChanged reports a change even if
     * the base loader's flag was already consumed.
     */
    private boolean contentChangedPending;

    /**
     * The three providers stay null until the first onStartLoading, which creates them once and
     * reuses them across loads.
     */
    private SectionKeyProvider<Contact>     sectionKeyer;
    private SectionLabelProvider<Contact>   groupKeyResolver;
    private SectionHeaderProvider<Contact>  titleProvider;

    /**
     * Only the bit 2 branch of queryContacts sets a value. Because the value is per thread,
     * ContactSortKeyer sees it only when it is called on the loading thread.
     */
    ThreadLocal<ContactSearchResults> filterStates;

    public ContactLoader(Context context, int flags, int mode, String[] extraKeys, boolean includeFlag, String orgKey, String keyword) {
        super(context);
        this.flags       = flags;
        this.mode        = mode;
        this.orgKey      = orgKey;
        this.keyword     = keyword;
        this.extraKeys   = extraKeys;
        this.includeFlag = includeFlag;
        filterStates     = new ThreadLocal<ContactSearchResults>();
    }

    /**
     * A null quan pin becomes an empty string, so sort keys never carry the text "null".
     */
    public static String getUpperName(Contact contact) {
        String quanPin = contact.getQuanPin();
        if (quanPin == null) {
            quanPin = "";
        }
        return quanPin.toUpperCase();
    }

    /**
     * Needs a key of at least two characters. Every key from ContactSortKeyer starts with a
     * two-digit code.
     */
    public static String getGroupCode(String key) {
        return key.substring(0, 2);
    }

    /**
     * Returns the character after the two-digit code, so "60ZHANG" gives "Z". It throws on keys
     * shorter than three characters.
     */
    public static String getGroupType(String key) {
        return String.valueOf(key.charAt(2));
    }

    protected SectionIndex buildSectionIndex(List<Contact> items) {
        return SectionIndexBuilder.createIndex(items, sectionKeyer, groupKeyResolver, titleProvider);
    }

    protected SectionKeyProvider createSectionKeyer() {
        return new ContactSortKeyer(this);
    }

    protected SectionLabelProvider createGroupKeyResolver() {
        return new GroupCodeResolver();
    }

    protected SectionHeaderProvider createTitleProvider() {
        return new GroupTitleProvider(getContext());
    }

    /**
     * The branches are tested in order, and the first match wins.
     */
    protected List<Contact> queryContacts() {
        List<Contact> items = null;
        String keyword = this.keyword;
        Context context = getContext();

        // This is an exact equality test, so a mode of exactly 32 takes the flagged query. A mode
        // with 32 plus other bits falls through to the bit tests below.
        if (this.mode == 32) {
            items = Contact.listContactsFlagged(context, keyword, ListItemHelper.getQueryTypes(this.mode), extraKeys, new int[] {
                5 }, includeFlag);
        }
        else if (ListItemHelper.hasBit2(this.mode)) {
            items = Contact.listContacts(context, keyword, ListItemHelper.getQueryTypes(this.mode), extraKeys, includeFlag);

            // The results are stored thread-locally so the sort keyer can rank type 2 contacts by
            // priority, secondary and tertiary membership.
            ContactSearchResults list = new ContactSearchResults();
            ListItemHelper.fillAndFilter(context, items, mode, keyword, list);
            filterStates.set(list);
        }
        else if (ListItemHelper.hasBit256(this.mode) || ListItemHelper.hasBit32(this.mode) || ListItemHelper.hasBit512(this.mode)) {
            items = Contact.listContacts(context, keyword, ListItemHelper.getQueryTypes(this.mode), extraKeys, includeFlag);
        }
        else if (ListItemHelper.hasBit131072(this.mode)) {
            String[] extraKeys = this.extraKeys;
            items = Contact.listContactsSorted(context, keyword, includeFlag);
        }
        else {
            items = Contact.listContactsWithOrder(context, ListItemHelper.getQueryTypes(this.mode), extraKeys, orgKey, keyword);
        }

        return items;
    }

    /**
     * After a reset the list is discarded instead of cached. Otherwise it is cached even while
     * stopped, and delivered only when the loader is started.
     */
    private void applyResult(List items) {
        if (isReset()) {
            if (items != null) {
                items.clear();
            }
        }
        else {
            this.items = items;
            if (isStarted()) {
                super.deliverResult(items);
            }
        }
    }

    @Override
    public void deliverResult(Object data) {
        applyResult((List) data);
    }

    protected final String getKeyword() {
        return keyword;
    }

    protected final String[] getExtraKeys() {
        return extraKeys;
    }

    protected final boolean isIncludeFlag() {
        return includeFlag;
    }

    protected final int getMode() {
        return mode;
    }

    /**
     * The order is query, ListItemHelper passes, optional customer entry, exclusion by name, then
     * optional sectioning.
     */
    @Override
    public Object loadInBackground() {
        final long start = SystemClock.uptimeMillis();

        String keyword = this.keyword;
        Context context = getContext();

        List returnValue = new ArrayList();
        List<Contact> items = queryContacts();
        // This must be read after queryContacts, because that call may have just stored the value
        // for this thread.
        ContactSearchResults fillAndFilterResult = filterStates.get();

        ListItemHelper.removeContact(mode, items, keyword);
        ListItemHelper.resolveOrgIds(context, mode, items, keyword);

        boolean starts = (mode & 0x1000) != 0;
        // Prepend the customer entry when the customer app is available.
        if (starts && items != null && !items.isEmpty()) {
            PickerBridge service = AppConfig.defaultService;
            final String APP_ID = "404040";
            // The customer entry is added only when a record for this app id exists for the
            // current keyword.
            boolean appExists = AppRecord.exists(context, APP_ID, keyword);

            if (appExists) {
                // A single SpecialListItem is created on the first need and reused by later loads.
                if (customerItem == null) {
                    customerItem = new SpecialListItem();
                    customerItem.setName(context.getString(R.string.contact_list_item_customer));
                    customerItem.setOrder(R.drawable.ic_customer);
                    // Type -10001 makes ContactSortKeyer return "01". That key sorts first, and
                    // GroupTitleProvider gives it a null header.
                    customerItem.setType(-10001);
                }
                if (items == null) {
                    items = new ArrayList();
                }
                items.add(0, customerItem);
            }
        }

        // From here on, the list returned by addSpecialItems is the one filtered and returned.
        List extraItems = ListItemHelper.addSpecialItems(context, mode, items, keyword);

        // Each contact is compared with every excluded key. The iterator removes on the first
        // match, and the break moves on to the next contact.
        if (extraItems != null && !extraItems.isEmpty() && excludedKeys != null && excludedKeys.length > 0) {
            Iterator<Contact> iter = extraItems.iterator();
            while (iter.hasNext()) {
                Contact c = iter.next();

                final String name = c.getName();
                final String[] keys = excludedKeys;
                for (String key : keys) {
                    if (StringUtil.equalsNonNull(name, key)) {
                        iter.remove();
                        break;
                    }
                }
            }
        }

        boolean sort = (this.flags & 1) != 0;
        boolean mark = (this.flags & 2) != 0;

        // The search results are released on every path where they exist, whether the list is
        // empty, sorted or unsorted.
        if (extraItems == null || extraItems.isEmpty()) {
            if (fillAndFilterResult != null) {
                fillAndFilterResult.release();
            }
        }
        else {
            if (sort) {
                SectionIndex sectionIndex = null;

                if (!extraItems.isEmpty()) {
                    final long testStartSort = SystemClock.uptimeMillis();
                    sectionIndex = buildSectionIndex(extraItems);
                }
                // With flags 3 the result is the SectionIndex followed by the contacts. With flags
                // 1 the result is only the contacts.
                if (mark) {
                    returnValue.add(sectionIndex);
                }
                returnValue.addAll(extraItems);
                if (fillAndFilterResult != null) {
                    fillAndFilterResult.release();
                }
            }
            else {
                if (!extraItems.isEmpty()) {
                    returnValue.addAll(extraItems);
                }
                if (fillAndFilterResult != null) {
                    fillAndFilterResult.release();
                }
            }
        }

        // Returns an empty list, never null, when nothing survives.
        return returnValue;
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    /**
     * A cancelled load's list is never delivered, so it is cleared here after the base handling.
     */
    @Override
    public void onCanceled(Object data) {
        List items = (List) data;

        super.onCanceled(items);

        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    @Override
    protected Object onLoadInBackground() {
        return (List) super.onLoadInBackground();
    }

    /**
     * Unregisters the observer and stops loading before dropping the cache, so a later start
     * registers again and reloads from scratch.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (contentObserver != null) {
            Context context = getContext();

            ContentResolver resolver = context.getContentResolver();

            resolver.unregisterContentObserver(contentObserver);

            contentObserver = null;
        }

        stopLoading();

        if (items != null) {
            items.clear();
        }

        items = null;
    }

    /**
     * Delivers any cached list at once, registers the observers only once, ensures the section
     * providers exist, then reloads when content changed or nothing is cached.
     */
    @Override
    protected void onStartLoading() {
        if (items != null) {
            applyResult(this.items);
        }

        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();

            Context context = getContext();

            ContentResolver cr = context.getContentResolver();

            cr.registerContentObserver(ContactUris.contactUri, true, contentObserver);
            cr.registerContentObserver(ContactManager.BATCH_UPDATE_URI, false, contentObserver);
            // The extra URI is watched only in bit 2 mode, which is the same mode that fills
            // filterStates.
            if (ListItemHelper.hasBit2(this.mode)) {
                cr.registerContentObserver(CrUris.crUri, true, contentObserver);
            }
        }

        if (sectionKeyer == null) {
            sectionKeyer = createSectionKeyer();
        }

        if (groupKeyResolver == null) {
            groupKeyResolver = createGroupKeyResolver();
        }

        if (titleProvider == null) {
            titleProvider = createTitleProvider();
        }

        if (takeContentChanged() || items == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentChangedPending = true;
    }

    /**
     * Reports a change if either the rollback flag or the base flag is set, and always clears the
     * rollback flag.
     */
    @Override
    public boolean takeContentChanged() {
        boolean deliver = contentChangedPending || super.takeContentChanged();
        contentChangedPending = false;
        return deliver;
    }

    public final void setExcludedKeys(String[] excludedKeys) {
        this.excludedKeys = excludedKeys;
    }

    /**
     * Cached customer entry, shared across loads of this loader.
     */
    private SpecialListItem customerItem;

}
