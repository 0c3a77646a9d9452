/*
 * Table item over two parallel lists set after construction: jsonRows holds one JSON object string
 * per position and msgIds the member name to read at that position. getCellText ignores columnName
 * and returns that member from the parsed row, while getBehaviorId and getMsgId read fixed members
 * from the first row only. One lazily created Gson parser serves all three. Rows are never
 * selectable, and cell writes and clearing do nothing.
 */
package cn.rallatra.mforce.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.TableItem;

import java.util.List;

public final class JsonMessageTableModel implements TableItem {
    private List<String> jsonRows;
    private JsonParser parser;
    private List<String> msgIds;

    private JsonParser getParser() {
        if (this.parser == null) {
            this.parser = new JsonParser();
        }
        return this.parser;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final void clearCells() {
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final String getCellText(int position, String columnName, boolean isHeader) {
        String jsonStr = "";
        String value = null;
        // With no rows set, the cell is an empty string without touching msgIds; otherwise msgIds
        // must hold an entry for every position read.
        if (this.jsonRows != null) {
            jsonStr = this.jsonRows.get(position);
        }
        if (StringUtil.isEmpty(jsonStr)) {
            return "";
        }
        JsonElement tree = getParser().parse(jsonStr);
        // Example: row 2 {"m7":"hi"} with msgIds entry 2 equal to "m7" yields "hi".
        String key = this.msgIds.get(position);
        JsonObject jo = tree.getAsJsonObject();
        if (jo.has(key)) {
            value = jo.get(key).getAsString();
        }
        // A missing member gives null here, not the empty string used elsewhere in this class.
        return value;
    }

    public final String getBehaviorId() {
        // Row 0 is read, so a set but empty list throws IndexOutOfBoundsException.
        String jsonStr = this.jsonRows != null ? this.jsonRows.get(0) : "";
        if (StringUtil.isEmpty(jsonStr)) {
            return "";
        }
        JsonObject jo = getParser().parse(jsonStr).getAsJsonObject();
        return jo.has("behaviorId") ? jo.get("behaviorId").getAsString() : "";
    }

    public final String getMsgId() {
        String jsonStr = this.jsonRows != null ? this.jsonRows.get(0) : "";
        if (StringUtil.isEmpty(jsonStr)) {
            return "";
        }
        JsonObject jo = getParser().parse(jsonStr).getAsJsonObject();
        return jo.has("msgId") ? jo.get("msgId").getAsString() : "";
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final void setCellText(int position, String columnName, String text) {
    }

    public final void setJsonRows(List<String> jsonRows2) {
        this.jsonRows = jsonRows2;
    }

    public final void setMsgIds(List<String> msgIds2) {
        this.msgIds = msgIds2;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final boolean isSelectable() {
        return false;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final String getTitle() {
        return null;
    }

    @Override // cn.rallatra.mforce.widget.common.table.TableItem
    public final boolean isSectionHeader() {
        return false;
    }
}
