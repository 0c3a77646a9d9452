/*
 * Turns a workspace data string into a WidgetNode tree: only the JSON format is accepted, the text
 * is parsed with Gson, pruned in place where markers occur, and the root object is wrapped. Two
 * pre-passes edit the JsonObject before any node exists: pruneHiddenClients removes entries marked
 * as hidden for this client, and filterRoleChildren collapses each "roleCommonList" entry into one
 * role chosen by whether the current user is a company user. Because both passes mutate the parsed
 * tree itself, the nodes built afterwards never see the removed entries.
 */
package cn.rallatra.mforce.widget.property;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;

/**
 * 解析工作区数据
 */
public final class WidgetDataParser {
    
    
    /**
     * Requested input format; parse rejects anything but JSON with UnsupportedOperationException.
     */
    public static enum DataFormat {
        JSON,
        XML
    }
    
    /**
     * 解析工作区数据模型
     */
    public static WidgetNode parse(WidgetEnvironment environment, String data, DataFormat format) {
        if (format != DataFormat.JSON) {
            // Not supported
            throw new UnsupportedOperationException("XML not supported.");
        }
        return jsonParse(environment, data);
    }
    
    private static WidgetNode jsonParse(WidgetEnvironment environment, String data) {

        JsonParser parser = new JsonParser();
        // Fails with an exception when the text is not JSON or its top level is not an object.
        JsonObject obj = parser.parse(data).getAsJsonObject();
        
        // Pre-handle Hidden Elements
        if (data.contains("hideClient")) {
            if (obj.has("caption")) {
                // The "caption" object is pruned first, then the root, each along its own "childs"
                // chain.
                pruneHiddenClients(obj.get("caption"));
            }
            pruneHiddenClients(obj);
        }

        if (data.contains("roleCommonList")) {
            // Starts with no parent and no containing array, so the root itself is never replaced;
            // only entries found inside some "childs" array can be.
            filterRoleChildren(null, obj, null, UserManager.isCompanyUser(environment.getContext(), UserInfo.getInstance().getUserId()));
        }

        WidgetNodeWrapper root = new WidgetNodeWrapper();
        // The root wrapper's parent is never set, so root.getParent() returns null, while its node
        // holds the wrapper so that children point back to it.
        root.setNode(new JsonWidgetNode(obj, root));
        
        return root;
    }
    
    /**
     * Follows "childs" downward while the element is an object and returns at an object without
     * "childs". Only the first array reached is pruned; arrays nested in its items are not
     * visited. E.g. {childs:[{hideClient:"android"},{...}]} loses its first item.
     */
    private static void pruneHiddenClients(JsonElement e) {
        JsonObject obj = null;
        
        while (e.isJsonObject()) {
            obj = e.getAsJsonObject();
            if (obj.has("childs")) {
                e = obj.get("childs");
            } else {
                return;
            }
        }
        
        if (e.isJsonArray()) {
            JsonArray arr = e.getAsJsonArray();
            Iterator<JsonElement> iter = arr.iterator();
            JsonElement item = null;
            while (iter.hasNext()) {
                item = iter.next();
                if (item.isJsonObject() && shouldHide(item.getAsJsonObject())) {
                    // Removing through the iterator keeps the traversal valid while the array
                    // shrinks.
                    iter.remove();
                }
            }
        }
    }
    
    private static boolean shouldHide(JsonObject obj) {
        if (obj.has("hideClient")) {
            JsonElement e = obj.get("hideClient");
            if (e.isJsonPrimitive()) {
                JsonPrimitive primitive = e.getAsJsonPrimitive();
                if (primitive.isString()) {
                    String clients = primitive.getAsString();
                    if (clients != null && clients.length() > 0) {
                        // Items are compared untrimmed and ignoring case, so "ios,Android" hides
                        // the entry but "ios, android" does not, because the second item is "
                        // android".
                        String[] items = clients.split(",");
                        if (items != null && items.length > 0) {
                            for (String item : items) {
                                if ("android".equalsIgnoreCase(item) ||
                                    "client".equalsIgnoreCase(item)) { // 隐藏客户端
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * me is the array that contains entry and parent the object owning that array. For a
     * "roleCommonList" entry it picks the first object child whose "isSystem" value, false when
     * absent, equals keepPersonalRole, puts that role in the entry's place or drops the entry when
     * none matches, and repeats while the chosen role is itself a role list. It then recurses into
     * the final entry's own "childs".
     */
    private static void filterRoleChildren(JsonObject parent, JsonObject entry, JsonArray me, boolean keepPersonalRole) {
        
        while (entry.has("type") && me != null && "roleCommonList".equals(entry.get("type").getAsString())) {
            if (!entry.has("childs")) {
                return;
            }
            JsonElement e = entry.get("childs");
            if (!e.isJsonArray()) {
                return;
            }
            
            JsonArray roleListArray = e.getAsJsonArray();
            final int size = roleListArray.size();
            JsonObject target = null;
            JsonElement roleEntry;
            for (int i = 0; i < size; i++) {
                roleEntry = roleListArray.get(i);
                if (roleEntry.isJsonObject()) {
                    JsonObject roleEntryObj = roleEntry.getAsJsonObject();
                    boolean isPersonalRole = false;
                    if (roleEntryObj.has("isSystem")) {
                        JsonElement isPersonalRoleElement = roleEntryObj.get("isSystem");
                        isPersonalRole = isPersonalRoleElement.getAsBoolean();
                    }
                    
                    if (isPersonalRole == keepPersonalRole) {
                        target = roleEntryObj;
                        break;
                    }
                }
            }
            
            // Replace the role list entry with the matching role, or drop it
            JsonArray newMe = new JsonArray();
            final int meSize = me.size();
            for (int i = 0; i < meSize; i++) {
                JsonElement child = me.get(i);
                // Reference comparison: only this exact object is replaced, never an equal-looking
                // sibling.
                if (child == entry) {
                    if (target != null) {
                        newMe.add(target);
                    }
                } else {
                    newMe.add(child);
                }
            }
            
            parent.remove("childs");
            parent.add("childs", newMe);
            
            // With no matching role the entry is gone and nothing below it is visited.
            if (target == null) {
                return;
            }
            
            entry = target;
            me = newMe;
        }

        if (entry.has("childs")) {
            JsonElement e = entry.get("childs"); // json array
            if (e.isJsonArray()) {
                
                // children is read once, so if a recursive call swaps entry's "childs" this loop
                // still walks the original array, while each later call receives the current array
                // fetched again from entry.
                JsonArray children = e.getAsJsonArray();
                
                final int size = children.size();
                JsonElement child;
                for (int i = 0; i < size; i++) {
                    child = children.get(i);
                    if (child.isJsonObject()) {
                        filterRoleChildren(entry, child.getAsJsonObject(), entry.getAsJsonArray("childs"), keepPersonalRole);
                    }
                }
            }
        }
    }
}
