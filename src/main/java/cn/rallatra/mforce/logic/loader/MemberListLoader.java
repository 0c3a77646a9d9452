/*
 * Loads the member contacts for a target in the background from one of two sources. It removes
 * contacts whose ids appear in excludedKeys, and can drop a "未分配部门" entry whose org id equals its
 * company id. The alternative source collects the target's related parent ids, queries those
 * contacts and moves the target itself to the front. applyResult filters excluded ids again before
 * caching, and onStartLoading delivers that cache and reloads when needed.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MemberListLoader extends BaseAsyncLoader {

    /**
     * False loads through ContactManager.loadContacts. True builds an id list from ContactRelation
     * and queries Contact.listContactsAlt.
     */
    private boolean          useAltSource;

    private String           schoolId;
    private String[]         excludedKeys;

    private Context          context;
    private String           targetKey;
    private List<Contact>    items;

    private boolean          includeFlag;
    private boolean          removeUnassigned;

    public MemberListLoader(Context context, String targetKey, // 目标标识
        String schoolId, // 学校标识
        boolean useAltSource, // 是否用备选方案
        String[] excludedKeys, // 排除标识
        boolean includeFlag, // 是否包含使用标记字段
        boolean removeUnassigned // 删除未分配部门
    ) {

        super(context);

        this.targetKey = targetKey;
        this.context = context;
        this.schoolId = schoolId;
        this.useAltSource = useAltSource;
        this.excludedKeys = excludedKeys;
        this.includeFlag = includeFlag;
        this.removeUnassigned = removeUnassigned;
    }

    /**
     * After a reset the list is cleared and nothing is cached or delivered.
     */
    private void applyResult(List<Contact> items) {
        if (isReset()) {
            if (items != null) {
                items.clear();
            }
        }
        else {
            // 后置过滤排除标识
            if (items != null && excludedKeys != null) {
                // The cache receives a new list without the excluded ids. Ids are compared with
                // equalsNonNull.
                List<Contact> filteredItems = new ArrayList<Contact>();

                for (Contact c : items) {
                    String id = c.getContactId();

                    boolean isExcluded = false;
                    for (String excludedKey : excludedKeys) {
                        if (StringUtil.equalsNonNull(id, excludedKey)) {
                            isExcluded = true;
                            break;
                        }
                    }

                    if (!isExcluded) {
                        filteredItems.add(c);
                    }
                }

                this.items = filteredItems;
            }
            else {
                this.items = items;
            }

            if (isStarted()) {
                super.deliverResult(items);
            }
        }
    }

    @Override
    public final void deliverResult(Object data) {
        applyResult((List) data);
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<Contact> result = null;

        if (!useAltSource) {
            result = ContactManager.loadContacts(context, schoolId, targetKey, includeFlag);
            if (result != null && !result.isEmpty() && excludedKeys != null
                && excludedKeys.length > 0) {
                // Removes at most one contact per excluded key. The break right after remove
                // leaves the for-each before its iterator is used again, which would otherwise
                // throw ConcurrentModificationException.
                for (String excludedKey : excludedKeys) {
                    for (Contact c : result) {
                        String contactId = c.getContactId();
                        if (StringUtil.equalsNonNull(excludedKey, contactId)) {
                            result.remove(c);
                            break;
                        }
                    }
                }
            }
        }
        else {
            // The target id is kept as its own variable so it can be added to the query ids and
            // later moved to the front.
            final String meInTheList = targetKey;

            List<String> studentParentIds = ContactRelation.findParentContactIds(context,
                new String[] { meInTheList }, schoolId, new int[] { 2 });

            // A null lookup result becomes an empty list, so the target can still be added and
            // queried.
            if (studentParentIds == null) {
                studentParentIds = new ArrayList<String>();
            }

            studentParentIds.add(meInTheList);

            ArrayList<String> filteredParentIds = new ArrayList<String>();

            // Filters by exact equals on the collected ids. With no excluded keys, the unfiltered
            // list is used.
            if (excludedKeys != null && excludedKeys.length > 0) {
                for (String studentParentId : studentParentIds) {
                    boolean isExcluded = false;

                    for (String excludedKey : excludedKeys) {
                        if (studentParentId.equals(excludedKey)) {
                            isExcluded = true;
                            break;
                        }
                    }

                    if (!isExcluded) {
                        filteredParentIds.add(studentParentId);
                    }
                }

                studentParentIds = filteredParentIds;
            }

            // idsArray stays null when every id was excluded.
            String[] idsArray = null;
            if (studentParentIds != null && !studentParentIds.isEmpty()) {
                idsArray = studentParentIds.toArray(new String[studentParentIds.size()]);
            }

            result = Contact.listContactsAlt(context, schoolId, idsArray, new int[] { 2 });

            // 将自己排到第一个
            if (result != null && !result.isEmpty()) {
                // Moves the first contact whose id equals the target to index 0. The break stops
                // iterating right after the list is changed.
                for (Contact c : result) {
                    if (StringUtil.equalsNonNull(c.getContactId(), meInTheList)) {
                        result.remove(c);
                        result.add(0, c);
                        break;
                    }
                }
            }
        }

        // 去除部门标识与企业标识相同的未分配部门。
        if (removeUnassigned && result != null && !result.isEmpty()) {
            // Only the first matching entry is removed, because of the break.
            Iterator<Contact> iterator = result.iterator();
            while (iterator.hasNext()) {
                Contact c = iterator.next();
                if ("未分配部门".equals(c.getName())
                    && (StringUtil.equalsNonNull(c.getOrgId(), c.getCompanyId()))) {
                    iterator.remove();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Stops loading, then drops the cached list, so the next start loads again.
     */
    @Override
    protected final void onReset() {
        super.onReset();

        stopLoading();

        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Delivers the cache at once when it exists, and forces a load if content changed or nothing
     * is cached.
     */
    @Override
    protected final void onStartLoading() {
        super.onStartLoading();

        if (items != null) {
            applyResult(items);
        }

        if (takeContentChanged() || items == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
