/*
 * Supplies the org id and year for the yearly work report summary URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface WorkReportPeriodScope {
    public String getOrgId();

    public String getYear();
}
