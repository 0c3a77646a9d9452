package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.db.MsgFile;

import java.util.List;

/**
 * Item adapter of ChatMessage rows (as ItemDataAdapter maps them) that also loads the files of a
 * row's message for the adapter that draws it.
 */
public abstract class ItemLoader extends ItemDataAdapter {

    /**
     * The files of one message of the host's app, or null when it has none.
     */
    public abstract List<MsgFile> loadMembers(String msgId);
}
