/*
 * Holds a list of Contact records and converts it to and from JSON through the static-excluding
 * Gson from GsonHolder; fromJson builds a new instance, toJson serializes this one.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.Gson;

import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;

/**
 * 联系人列表，可与JSON互相转换
 */
public class ResultList {

    public static ResultList fromJson(String jsonText) {
        return GsonHolder.getGsonExcludeStatic().fromJson(jsonText, ResultList.class);
    }

    /**
     * Null until set or when the parsed JSON has no items; the getter returns this same list
     * rather than a copy.
     */
    private ArrayList<Contact> items;

    public final ArrayList<Contact> getItems() {
        return items;
    }

    public final void setItems(ArrayList<Contact> items) {
        this.items = items;
    }

    public final String toJson() {
        Gson value = GsonHolder.getGsonExcludeStatic();
        String jsonText = value.toJson(this, ResultList.class);
        return jsonText;
    }

}
