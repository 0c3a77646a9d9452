/*
 * Wraps a list of Position entries and round-trips it through JSON with the shared Gson instance.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import java.util.List;

/**
 * 地理位置信息列表
 *
 */
public class PositionList {

    private final static String TAG = "Positions";
    /**
     * Stays null, not empty, when the JSON has no positions key.
     */
    private List<Position> positions;

    /**
     * Logs and returns null on any exception; null or empty input also yields null, so callers
     * must check before calling getPositions.
     */
    public static PositionList fromJson(final String data) {
        PositionList object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, PositionList.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final List<Position> getPositions() {
        return positions;
    }

    public final void setPositions(final List<Position> positions) {
        this.positions = positions;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, PositionList.class);
    }
}
