package cn.rallatra.mforce.logic.transport;

/**
 * Input data of work report reply data adjunct.
 */
public interface WorkReportReplyPathParams {

    /**
     * These three values fill the event 0 reply path, in this order.
     */
    String getReportId();

    String getUserId();

    String getReplyId();
}
