/*
 * Carries height, weight, a remark and an evaluation, and converts them to and from JSON with the
 * Gson instance from GsonHolder. Height and weight are stored as strings but exchanged as floats:
 * the setters format the number and the getters parse it back, falling back to 0.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 身高体重信息
 *
 */
public class BodyMeasure {

    private final static String TAG = "HeightInfo";
    private String height;
    private String weight;
    private String remark;
    private String evaluation;

    /**
     * Logs and returns null when Gson throws; null or empty input also yields null from Gson, so
     * callers must null-check.
     */
    public static BodyMeasure fromJson(final String data) {

        BodyMeasure object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, BodyMeasure.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getRemark() {
        return this.remark;
    }

    /**
     * String.valueOf(1.75f) stores "1.75", which getHeight parses back to 1.75f.
     */
    public final void setHeight(final float height) {
        this.height = String.valueOf(height);
    }

    public final float getHeight() {
        // Stays 0 when the text is empty or not a number; for example "abc" logs a
        // NumberFormatException and 0 is returned.
        float height = 0;
        if (!StringUtil.isEmpty(this.height)) {
            try {
                height = Float.parseFloat(this.height);
            } catch (NumberFormatException e) {
                AppLogger.logError(TAG, "getHeight error", e);
            }
        }
        return height;
    }

    public final void setWeight(final float weight) {
        this.weight = String.valueOf(weight);
    }

    public final float getWeight() {
        // Same fallback as getHeight: empty or unparsable text gives 0.
        float weight = 0;
        if (!StringUtil.isEmpty(this.weight)) {
            try {
                weight = Float.parseFloat(this.weight);
            } catch (NumberFormatException e) {
                AppLogger.logError(TAG, "getWeight error", e);
            }
        }
        return weight;
    }

    /**
     * Writes the current field values, so height and weight appear as JSON strings.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, BodyMeasure.class);
    }
}
