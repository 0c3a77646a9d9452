/*
 * School id that OrgRequest event 7 puts into the listSystemAdmin path.
 */
package cn.rallatra.mforce.logic.transport;

public interface SystemAdminParams {

    String getSchoolId();
}
