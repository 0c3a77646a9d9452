/*
 * Names a statistics target id and whether it is a company, which picks the URL form.
 */
package cn.rallatra.mforce.logic.transport;

public interface StatisticsScope {
    public String getId();
    
    public boolean isCompany();
}
