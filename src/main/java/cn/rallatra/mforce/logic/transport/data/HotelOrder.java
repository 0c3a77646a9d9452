/*
 * Read-only hotel order details parsed from JSON: hotel and room ids and names, room type, price,
 * night count, guest count, client name, phone and stay fields.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

/**
 * 酒店订单信息
 *
 */
public class HotelOrder {

    private static final String TAG = "HotelOrderInfo";

    /**
     * Ids are boxed Longs and stay null when absent, while price and count are primitives that
     * read 0 instead.
     */
    private Long hotelId;
    private String hotelName;
    private Long roomId;
    private String roomType;
    private double price;
    /**
     * nightCount is text, unlike count, so getNightCount returns it unparsed.
     */
    private String nightCount;
    private String leaved;
    private int count;
    private String clientName;
    private String phone;
    private String stay;
    private String maxLate;

    /**
     * Logs and returns null on any exception from Gson; null or empty input also yields null.
     */
    public static HotelOrder fromJson(final String data) {
        HotelOrder object = null;
        try {
            object = GsonHolder.getGsonExcludeStatic().fromJson(data, HotelOrder.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return object;
    }

    public final String getNightCount() {
        return this.nightCount;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getStay() {
        return this.stay;
    }

    public final String getMaxLate() {
        return this.maxLate;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getClientName() {
        return this.clientName;
    }

    public final String getRoomType() {
        return this.roomType;
    }

    public final double getPrice() {
        return this.price;
    }
}
