/*
 * Result of parseConfigs: the JSON objects found, plus a kind of 0 when the text was one object or
 * 1 when it was an array.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class ServerConfigBatch {

    private int kind;

    private ArrayList<JsonObject> objects;

    public ServerConfigBatch() {

    }

    ServerConfigBatch(final int kind, final ArrayList<JsonObject> objects) {
        this.kind = kind;
        this.objects = objects;
    }

    public final int getKind() {
        return kind;
    }

    public final ArrayList<JsonObject> getObjects() {
        return objects;
    }
}
