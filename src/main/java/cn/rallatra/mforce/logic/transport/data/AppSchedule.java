package cn.rallatra.mforce.logic.transport.data;

/**
 * Times are Strings, e.g. startHour "9" and startMinute "30". Convert them before comparing,
 * because "10" sorts before "9" as text.
 */
public class AppSchedule {
    private String id;
    private String appId;
    private Long companyId;
    private String validWeek;
    private String startHour;
    private String startMinute;
    private String endHour;
    private String endMinute;
    private String frequency;
    private String status;

    /**
     * Getter of id.
     */
    public final String getId() {
        return id;
    }

    /**
     * Getter of appId.
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * Getter of validWeek.
     */
    public final String getValidWeek() {
        return validWeek;
    }

    /**
     * Getter of startHour.
     */
    public final String getStartHour() {
        return startHour;
    }

    /**
     * Getter of startMinute.
     */
    public final String getStartMinute() {
        return startMinute;
    }

    /**
     * Getter of endHour.
     */
    public final String getEndHour() {
        return endHour;
    }

    /**
     * Getter of endMinute.
     */
    public final String getEndMinute() {
        return endMinute;
    }

    /**
     * Getter of frequency.
     */
    public final String getFrequency() {
        return frequency;
    }

}
