/*
 * Table item backed by a list of JSON object strings, one per row position: getCellText parses the
 * string at the given position and returns the member named by columnName as a string, or an empty
 * string when the row string is empty or lacks that member. The Gson parser is created on first
 * use and reused; isSelectable reports the done flag, false by default.
 */
package cn.rallatra.mforce.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.table.TableItem;

import java.util.List;

public final class JsonListTableModel implements TableItem {
    private boolean done;
    private JsonParser parser;
    private List<String> rows;

    public JsonListTableModel(List<String> rows2) {
        this.rows = rows2;
    }

    public final void clearCells() {
    }

    public final String getCellText(int position, String columnName, boolean isHeader) {
        String jsonStr = this.rows.get(position);
        if (StringUtil.isEmpty(jsonStr)) {
            return "";
        }
        if (this.parser == null) {
            this.parser = new JsonParser();
        }
        JsonObject jo = this.parser.parse(jsonStr).getAsJsonObject();
        // Example: for {"amount":"12"} and column "amount" this returns "12".
        return jo.has(columnName) ? jo.get(columnName).getAsString() : "";
    }

    public final void setCellText(int position, String columnName, String text) {
    }

    public final boolean isSelectable() {
        return this.done;
    }

    public final String getTitle() {
        return null;
    }

    public final boolean isSectionHeader() {
        return false;
    }
}
