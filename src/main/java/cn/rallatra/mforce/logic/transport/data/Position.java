/*
 * Geographic position attached to a message: name, address, description, a position type, and
 * longitude and latitude as strings, on top of BaseEntity's id and status. fromJson and toJson
 * convert it with the shared Gson instance, and PositionList carries several of them.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 地理位置信息
 *
 */
@SuppressWarnings("unused")
public class Position extends BaseEntity {
    private String address;
    private String description;

    private final static String TAG = "Position";
    private String positionType;
    /**
     * Coordinates are strings passed through unparsed; the setters accept any text.
     */
    private String longitude;
    private String latitude;
    private String name;
    private String msgId;


    /**
     * Logs and returns null when Gson throws; null or empty input also gives null.
     */
    public static Position fromJson(final String data) {
        Position object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, Position.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final void setMsgId(final String msgId) {
        this.msgId = msgId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    /**
     * Gson by default also writes the fields inherited from BaseEntity along with this class's
     * own.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, Position.class);
    }

    public final String getPositionType() {
        return this.positionType;
    }

    public final void setPositionType(final String positionType) {
        this.positionType = positionType;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
