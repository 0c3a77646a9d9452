/*
 * One selectable option with a display label and an optional value, mapped to the JSON keys
 * "label" and "value". The fields are package-visible and set directly by the fragments.
 */
package cn.rallatra.mforce.ui.fragment;

import com.google.gson.annotations.SerializedName;

public final class SelectionItem {

    @SerializedName("label")
    String label;

    @SerializedName("value")
    String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
