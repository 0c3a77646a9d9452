/*
 * Accessor names differ from the keys: getLabel returns t, getNames c, getCode w, getTags wa and
 * getText a, while k is read but has no getter.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;

// Field names are the JSON keys
public class Labels {
    public final String getLabel() {
        return t;
    }

    public final ArrayList<String> getNames() {
        return c;
    }

    public final String getCode() {
        return w;
    }

    public final ArrayList<String> getTags() {
        return this.wa;
    }

    public final String getText() {
        return a;
    }

    private String a;
    private ArrayList<String> c;
    private String k;
    private String t;
    private String w;
    private ArrayList<String> wa;
}
