/*
 * Supplies the org id, year and month for the monthly work report summary URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface WorkReportSummaryScope {
    public String getOrgId();

    public String getYear();

    public String getMonth();
}
