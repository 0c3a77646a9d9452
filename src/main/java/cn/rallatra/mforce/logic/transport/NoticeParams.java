/*
 * Supplies the user, notice and class ids placed into NoticeTransport's URL paths.
 */
package cn.rallatra.mforce.logic.transport;

public interface NoticeParams {
    public String getUserId();

    public String getNoticeId();
    
    public String getClassId();
}
