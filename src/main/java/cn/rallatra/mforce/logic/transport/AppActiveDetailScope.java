/*
 * Adds a detail id and type to a statistics scope for StatisticsRequestor's detail-list URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface AppActiveDetailScope extends StatisticsScope {
    public String getDetailId();

    public String getType();
}
