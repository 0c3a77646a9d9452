package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

/**
 * Item adapter of the interaction list: ChatMessage fields as ItemDataAdapter maps them, plus the
 * category name each child row is labelled with.
 */
public class CategoryHelper extends ItemDataAdapter {

    /**
     * The category name of a ChatMessage row, or null when it has none.
     */
    public String getNameKey(Object item) {
        // The item must be a ChatMessage; any other type throws ClassCastException.
        return getCategoryName((ChatMessage) item);
    }
}
