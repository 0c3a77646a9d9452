/*
 * Payload for the detailed update-relation request, carrying the same value, remark and priority
 * as AddRelationRequest but under UsageStatisticsScope. Here getType returns the value and
 * getCourse returns the remark, whereas AddRelationRequest reports the remark as its type.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.UsageStatisticsScope;

public final class UpdateRelationRequest extends RelationRequest implements UsageStatisticsScope {

    private String value;
    private String remark;
    private int priority;

    public UpdateRelationRequest() {

    }

    public final void setPriority(final int priority) {
        this.priority = priority;
    }

    public final void setValue(final String course) {
        this.value = course;
    }

    public final void setRemark(final String role) {
        this.remark = role;
    }

    @Override
    public final String getType() {

        return value;
    }

    @Override
    public final String getCourse() {

        return remark;
    }

    public final int getPriority() {

        return priority;
    }

}
