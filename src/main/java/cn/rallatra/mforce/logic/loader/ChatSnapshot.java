/*
 * Pairs a MsgType header with a list of AppRecord items. The class is final, so its protected
 * setters can be called only from this package.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.MsgType;

import java.util.List;

final public class ChatSnapshot {
    private MsgType header;
    private List<AppRecord> items;

    public final MsgType getHeader() {
        return header;
    }

    protected final void setHeader(MsgType header) {
        this.header = header;
    }

    protected final void setItems(List<AppRecord> items) {
        this.items = items;
    }

    public final List<AppRecord> getItems() {
        return items;
    }
}
