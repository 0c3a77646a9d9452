/*
 * Supplies the org and step ids placed in the use-step URL path.
 */
package cn.rallatra.mforce.logic.transport;

public interface UseStepScope {
    public String getOrgId();

    public String getStepId();
}
