/*
 * Parses the addressDates array into DateRange entries, keeping only start and end times.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class DateRangeList {
    private List<DateRange> addressDates;

    /**
     * Catches any exception and returns null, so callers must handle both a null result and a null
     * list.
     */
    public static DateRangeList parse(final String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        DateRangeList result = null;
        try {
            result = gson.fromJson(json, DateRangeList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final List<DateRange> getAddressDates() {
        return addressDates;
    }
}
