/*
 * Parses a JSON object whose addressDates array holds AddressDate entries.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class AddressDateList {
    private List<AddressDate> addressDates;

    /**
     * Any exception is caught and printed, so malformed JSON yields null instead of throwing, and
     * callers must check for null.
     */
    public static AddressDateList parse(final String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        AddressDateList result = null;
        try {
            result = gson.fromJson(json, AddressDateList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<AddressDate> getAddressDates() {
        return addressDates;
    }
}
