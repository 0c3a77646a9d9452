/*
 * Holds one address entry with its start time, end time and status as strings. It has no setters,
 * so it is filled when AddressDateList or AddressInfo parses JSON.
 */
package cn.rallatra.mforce.logic.message;

public final class AddressDate {
    private String address;
    private String startTime;
    private String endTime;
    private String status;

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }
}
