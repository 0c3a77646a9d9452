/*
 * Keeps one text draft for each conversation and user in BusinessText, keyed by the conversation
 * name with a fixed prefix; saving an empty draft deletes the row instead.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BusinessText;

public final class ConversationStore extends ContextHolder {
    public ConversationStore(Context context) {
        super(context);
    }

    /**
     * Saving and lookup both build the key here, so rows written by saveOrUpdate are found by
     * findByRef.
     */
    static String buildKey(String conversation) {
        return "515151:" + conversation;
    }

    public final long saveOrUpdate(String conversation, String key,
            String draft, long id) {
        String value = null;
        // An empty draft deletes the row for this conversation and user, and 0 is returned so the
        // caller drops its stored row id.
        if (StringUtil.isEmpty(draft)) {
            value = buildKey(conversation);
            BusinessText.deleteByRefAndUser(getContext(), value, key);
            id = 0;
        } else {
            // A positive id updates that row directly, with no check of the conversation or user.
            // Otherwise a new row is filled in, and the returned id comes from its getRowId.
            if (id > 0) {
                BusinessText.updateTextById(getContext(), draft, id);
            } else {
                BusinessText t = new BusinessText();
                value = buildKey(conversation);
                t.setRefBusinessId(value);
                t.setTextContent(draft);
                t.setUserId(key);
                id = t.getRowId(getContext());
            }
        }

        return id;
    }

    public final BusinessText findByRef(String conversation, String key) {
        return BusinessText.findByRef(getContext(),
                buildKey(conversation), key);
    }
}
