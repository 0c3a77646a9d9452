/*
 * Exposes one Gson JsonObject as a WidgetNode, reading typed attributes with fallbacks and turning
 * nested objects and the "childs" array into child nodes. wrapJson pairs each node it builds with
 * a WidgetNodeWrapper and stores that wrapper in the node's parent field, so the field holds the
 * node's own wrapper; child wrappers receive it through setParent, which is how getParent on a
 * child reaches the wrapper of the node that produced it. getChildren builds its list once and
 * caches it, while getChild and getChildList build fresh wrappers on every call.
 */
package cn.rallatra.mforce.widget.property;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class JsonWidgetNode implements WidgetNode {

    /**
     * Backing object; this class only reads it, so later edits to it show through except where the
     * caches below already hold a result.
     */
    private JsonObject json;
    /**
     * In every construction shown here this is the wrapper that holds this node, not its tree
     * parent; it is handed to child wrappers as their parent.
     */
    private WidgetNode parent;
    /**
     * Cache for getChildren; stays null while there is no non-empty "childs" array, so that case
     * is checked again on each call.
     */
    private List<WidgetNode> children;
    /**
     * Boxed so that null can mean not computed yet.
     */
    private Boolean hasChildrenCache;
    
    public JsonWidgetNode(JsonObject json, WidgetNode parent) {
        this.json = json;
        this.parent = parent;
    }
    
    /**
     * The wrapper is created first so the node can point at it, then setNode completes the pair;
     * the caller still has to set the wrapper's parent.
     */
    private static WidgetNodeWrapper wrapJson(JsonObject json) {
        final WidgetNodeWrapper self = new WidgetNodeWrapper();
        final JsonWidgetNode node = new JsonWidgetNode(json, self);
        self.setNode(node);
        return self;
    }
    
    @Override
    public final int getInt(String key, int defVal) {
        
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return defVal;
        }
        
        JsonPrimitive primitive = e.getAsJsonPrimitive();
        // A numeric string such as "5" is not a number primitive, so it returns defVal rather than
        // 5; the same holds for true or a missing key.
        if (!primitive.isNumber()) {
            return defVal;
        }
        
        return primitive.getAsInt();
    }
    
    @Override
    public final String getType() {
        // Requires a "type" key; without one json.get returns null and this call throws.
        return json.get("type").getAsString();
    }
    
    @Override
    public final boolean hasKey(String key) {
        return json.has(key);
    }
    
    @Override
    public final boolean getBoolean(String key, boolean defVal) {
        
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return defVal;
        }
        
        JsonPrimitive primitive = e.getAsJsonPrimitive();
        // Only JSON true and false count; the string "true" returns defVal.
        if (!primitive.isBoolean()) {
            return defVal;
        }
        
        return primitive.getAsBoolean();
    }

    @Override
    public final String getString(String key) {
        String ret = null;
        JsonElement e = json.get(key);
        if (e != null && e.isJsonPrimitive()) { // 当不存在该key值时，e为null值
            // Numbers and booleans come back as text, e.g. 5 gives "5"; objects, arrays and JSON
            // null leave ret null.
            ret = e.getAsString();
        }
        return ret;
    }

    @Override
    public final boolean hasChildren() {
        if (hasChildrenCache != null) {
            return hasChildrenCache;
        }
        // Tests key presence only, so "childs": [] or a non-array value still reports true while
        // getChildren returns null.
        hasChildrenCache = json.has("childs");
        return hasChildrenCache;
    }

    @Override
    public final WidgetNode getChild(String key) {
        JsonElement e = json.get(key);
        if (e != null && e.isJsonObject()) {
            // A new wrapper is built on each call, so two calls for the same key return different
            // objects; its parent is this node's wrapper.
            WidgetNodeWrapper wrapper = wrapJson(e.getAsJsonObject());
            wrapper.setParent(parent);
            return wrapper;
        }
        return null;
    }

    @Override
    public final List<WidgetNode> getChildren() {
        // The cached list itself is returned, so every caller shares one mutable list.
        if (children != null) {
            return children;
        }
        
        if (json.has("childs")) {
            JsonElement e = json.get("childs"); // json array
            if (e.isJsonArray()) {
                
                JsonArray arr = e.getAsJsonArray();
                
                final int size = arr.size();
                if (size > 0) {
                    Iterator<JsonElement> iter = arr.iterator();
                    // Items that are not objects are skipped, so an array holding only strings
                    // yields an empty, cached list rather than null.
                    children = new ArrayList<WidgetNode>(size);
                    
                    while (iter.hasNext()) {
                        
                        e = iter.next();
                        if (e.isJsonObject()) {
                            WidgetNodeWrapper wrapper = wrapJson(e.getAsJsonObject());
                            wrapper.setParent(parent);
                            children.add(wrapper);
                        }
                    }
                }
            }
        }

        return children;
    }

    @Override
    public final WidgetNode getParent() {
        // Null here in every case; parent links are answered by WidgetNodeWrapper.getParent
        // instead.
        return null;
    }

    @Override
    public final List<WidgetNode> getChildList(String key) {
        // Same building rules as getChildren but uncached: null when the key is missing, not an
        // array or empty, and fresh wrappers on each call.
        List<WidgetNode> list = null;
        
        if (json.has(key)) {
            JsonElement e = json.get(key);
            if (e.isJsonArray()) {
                JsonArray arr = e.getAsJsonArray();
                
                final int size = arr.size();
                if (size > 0) {
                    Iterator<JsonElement> iter = arr.iterator();
                    list = new ArrayList<WidgetNode>(size);
                    
                    while (iter.hasNext()) {
                        
                        e = iter.next();
                        if (e.isJsonObject()) {
                            WidgetNodeWrapper wrapper = wrapJson(e.getAsJsonObject());
                            wrapper.setParent(parent);
                            list.add(wrapper);
                        }
                    }
                }
            }
        }
        
        return list;
    }

    @Override
    public final String[] getStringArray(String key) {
        
        // Returns null when the key is missing, is not an array, or holds no primitives; e.g.
        // ["a", 1, {}, null] gives {"a", "1"}, since objects and JSON null are not primitives.
        String[] ret = null;
        List<String> list = null;
        
        JsonElement e = json.get(key);
        if (e != null && e.isJsonArray()) {
            JsonArray arr = e.getAsJsonArray();
            
            final int size = arr.size();
            if (size > 0) {
                Iterator<JsonElement> iter = arr.iterator();
                JsonElement item = null;
                
                while (iter.hasNext()) {
                    
                    item = iter.next();
                    if (item.isJsonPrimitive()) {
                        if (list == null) {
                            // Created on the first primitive only, so an array of objects leaves
                            // it null and the method returns null.
                            list = new ArrayList<String>(size);
                        }
                        
                        list.add(item.getAsString());
                    }
                }
                
                if (list != null && !list.isEmpty()) {
                    ret = list.toArray(new String[list.size()]);
                    list.clear();
                }
            }
        }
        
        return ret;
    }

}
