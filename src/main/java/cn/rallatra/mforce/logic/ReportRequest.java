/*
 * Report payload whose three strings back the path parameters. getReportId returns the reason,
 * getUserId returns the detail, and getReplyId returns the contact. Callers must therefore give
 * each setter the value its paired getter should yield.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.WorkReportReplyPathParams;

public final class ReportRequest implements WorkReportReplyPathParams {

    private String reason;
    private String detail;
    private String contact;

    @Override
    public final String getReportId() {
        return reason;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public final String getUserId() {
        return detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public final String getReplyId() {
        return contact;
    }

    public final void setContact(String contact) {
        this.contact = contact;
    }
}
