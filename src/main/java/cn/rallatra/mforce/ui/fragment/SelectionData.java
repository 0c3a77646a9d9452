/*
 * Gson model of a selection: a description, a type string, and the item list stored under the JSON
 * key "data". It is read with fromJson and written with toJson through GsonHolder's Gson.
 * ProductSelectFragment uses it both to parse stored options and to return the user's picks.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SelectionData {

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private ArrayList<SelectionItem> items;

    public static SelectionData fromJson(String json) {
        return GsonHolder.getGsonExcludeStatic()
                .fromJson(json, SelectionData.class);
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setItems(ArrayList<SelectionItem> items) {
        this.items = items;
    }

    public String getType() {
        return type;
    }

    public ArrayList<SelectionItem> getItems() {
        return items;
    }

    /**
     * The chosen labels in order, comma-separated; an item without a label shows its value. ""
     * when nothing is chosen.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (SelectionItem item : items) {
                // An empty label falls back to the value, and items with neither are skipped. For
                // example, ("A",_), ("","b") and ("","") give "A,b".
                String text = item.label != null && item.label.length() > 0 ? item.label : item.value;
                if (text == null || text.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(text);
            }
        }
        return sb.toString();
    }

    public String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, SelectionData.class);
    }

}
