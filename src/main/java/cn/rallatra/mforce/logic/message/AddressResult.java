/*
 * Parses a JSON object's addressDates array as AddressSchedule elements from the transport data
 * package. AddressDateList reads the same field name as AddressDate instead.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class AddressResult {
    private List<AddressSchedule> addressDates;

    /**
     * Returns null when parsing throws; the exception is only printed.
     */
    public static AddressResult parse(final String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        AddressResult result = null;
        try {
            result = gson.fromJson(json, AddressResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<AddressSchedule> getAddressDates() {
        return addressDates;
    }
}
