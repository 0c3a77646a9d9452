/*
 * Background loader that reads the current user's contact nodes for one client id from the local
 * store and returns them as a flat list of Contact objects tagged with relation to or cc.
 * loadInBackground runs two queries in order with a shared key list, so a user found by both keeps
 * the to relation. Results are cached in results, handed out by storeResult while the loader is
 * started and dropped on reset; a content observer on ContactUris.contactUri forces a reload when
 * that data changes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.net.Uri;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public final class ContactNodeLoader extends BaseAsyncLoader {

    private List results;

    private ForceLoadContentObserver contentObserver;

    private Context context;

    private String clientId;

    private String userId;

    public ContactNodeLoader(Context context, String clientId, String userId)
    {
        super(context);
        this.context = context;
        this.clientId = clientId;
        this.userId = userId;

    }

    /**
     * A user id already in keys, from an earlier call or earlier in this list, is skipped;
     * otherwise a Contact copying name and user id is added with the given relation.
     */
    private static void appendRecipients(ArrayList<ContactNode> nodes, List recipients,
            String relation, ArrayList<String> keys) {
        if (nodes != null && !nodes.isEmpty()) {

            if (recipients == null) {
                recipients = new ArrayList();
            }

            if (keys == null) {
                keys = new ArrayList<String>();
            }

            for (ContactNode node : nodes) {
                // 收件人userId
                final String userId = node.getUserId();
                if (keys.contains(userId)) {
                    continue;
                }
                final Contact recipient = new Contact();
                // set properties
                recipient.setName(node.getName());
                recipient.setContactId(node.getUserId());
                recipient.setRelation(relation);

                recipients.add(recipient);

                keys.add(userId);
            }
        }
    }

    /**
     * After reset the data is cleared and not kept; otherwise it is cached for onStartLoading and
     * delivered only while the loader is started.
     */
    private void storeResult(List data) {
        if (isReset()) {
            if (data != null) {
                data.clear();
            }
            return;
        }
        results = data;

        // Has Loader been started?
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        storeResult((List) data);
    }

    @Override
    public final Object loadInBackground() {
        final List results = new ArrayList();

        // Both queries pass isTO true; the first result set is tagged to and the second cc.
        boolean isTO = true;
        ArrayList<ContactNode> contacts = ContactNode.queryVisibleContacts(context, clientId,
                userId, isTO);
        String relation = "to";

        ArrayList<String> keys = new ArrayList<String>();
        appendRecipients(contacts, results, relation, keys);

        contacts = ContactNode.queryContactsByRelation(context, clientId,
                userId, isTO);
        relation = "cc";

        appendRecipients(contacts, results, relation, keys);

        return results;
    }

    /**
     * A cancelled load's data is still stored, so a later start finds results non-null and does
     * not force a reload unless content changed.
     */
    @Override
    public final void onCanceled(Object data) {
        super.onCanceled(data);
        if (data != null) {
            storeResult((List) data);
        }
    }

    /**
     * Unregisters the observer, stops any load and clears the cache so the next start queries
     * again.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        if (contentObserver != null) {
            // Unregister the content observer.
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }

        // Ensure the loader is stopped
        cancelLoad();
        stopLoading();

        if (results != null) {
            results.clear();
            results = null;
        }
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (contentObserver == null) {
            // Create an observer and register it
            contentObserver = new ForceLoadContentObserver();

            final Uri uri = ContactUris.contactUri;

            getContext().getContentResolver().registerContentObserver(uri, false,
                    contentObserver);
        }

        // Reloads when the observer flagged a change or nothing is cached yet.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }
}
