/*
 * Adds type and course to a statistics scope; StatisticsRequestor sends them as form fields.
 */
package cn.rallatra.mforce.logic.transport;

public interface UsageStatisticsScope extends StatisticsScope {
    public String getType();

    public String getCourse();
}
