/*
 * Describes one configurable field by name, title, range, type and an editable flag. fromJsonArray
 * builds arrays of these from parsed JSON, and the class has no setters.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class FieldConfig {
    /**
     * Known string values for the type field.
     */
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_PERCENT = "percent";
    private String field;
    private String title;
    private String range;
    private String type;
    private boolean editAble;

    /**
     * Binds a JSON array to FieldConfig objects with GsonHolder's Gson. On JsonSyntaxException it
     * prints the stack trace and returns null, so callers must check for null as well as for an
     * empty array.
     */
    public static FieldConfig[] fromJsonArray(JsonElement jsonElement) {
        FieldConfig[] bls = null;
        try {
            bls = GsonHolder.getGsonExcludeStatic().fromJson(jsonElement, FieldConfig[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return bls;
    }

    /**
     * Getter of field.
     */
    public final String getField() {
        return field;
    }

    /**
     * Getter of title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Getter of editAble.
     */
    public final boolean isEditAble() {
        return editAble;
    }

    /**
     * Getter of type.
     */
    public final String getType() {
        return type;
    }

    /**
     * Getter of range.
     */
    public final String getRange() {
        return range;
    }

}
