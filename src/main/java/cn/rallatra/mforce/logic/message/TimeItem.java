/*
 * Holds one set time as a string, read from JSON since there is no setter.
 */
package cn.rallatra.mforce.logic.message;

public final class TimeItem {
    private String setTime;

    public String getSetTime() {
        return setTime;
    }
}
