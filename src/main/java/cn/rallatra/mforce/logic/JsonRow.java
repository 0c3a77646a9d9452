/*
 * Table row backed by a Gson JsonObject: cells are read and written as string properties named by
 * the field, and the column id is ignored. The checked state comes from the "status" property, and
 * selectability from a flag that only markDirty sets.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.JsonObject;

import cn.rallatra.mforce.widget.common.table.Checkable2;
import cn.rallatra.mforce.widget.common.table.TableItem;

public final class JsonRow implements Checkable2, TableItem {
    private JsonObject json;
    private boolean dirty;


    public JsonRow(JsonObject json) {
        this.json = json;
    }

    @Override
    public String getCellText(int columnId, String fieldName, boolean fallback) {
        // A missing field gives null; a field holding an object or array makes getAsString throw.
        return json.has(fieldName)
                ? json.get(fieldName).getAsString() : null;
    }

    public void markDirty() {
        dirty = true;
    }

    @Override
    public void setCellText(int columnId, String fieldName, String value) {
        json.addProperty(fieldName, value);
    }

    public JsonObject getJson() {
        return json;
    }

    // A row without a "status" field counts as checked.
    @Override
    public boolean isChecked() {
        // Only a status of exactly "0" unchecks the row; "1" or "00" leave it checked.
        return !json.has("status") || !"0".equals(json.get("status").getAsString());
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSelectable() {
        // False until markDirty is called; nothing here resets it.
        return dirty;
    }

    @Override
    public void clearCells() {
        this.json = null;
    }
}
