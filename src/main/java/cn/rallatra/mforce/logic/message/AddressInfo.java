/*
 * Parses one JSON object into address dates, recipients (ToUser) and a position in a single pass.
 * StatusInfo extends it to add an id and a status.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class AddressInfo {
    private List<AddressDate> addressDates;
    private List<ToUser> toUsers;
    private Position position;

    /**
     * Catches every exception and returns null on failure. A list missing from the JSON stays
     * null, not empty.
     */
    public static AddressInfo parse(final String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        AddressInfo result = null;
        try {
            result = gson.fromJson(json, AddressInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<AddressDate> getAddressDates() {
        return addressDates;
    }

    public final Position getPosition() {
        return position;
    }

    public final List<ToUser> getToUsers() {
        return toUsers;
    }
}
