/*
 * Holds a start and an end time as strings, with no setters; it is filled when DateRangeList
 * parses its JSON.
 */
package cn.rallatra.mforce.logic.message;

public final class DateRange {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
