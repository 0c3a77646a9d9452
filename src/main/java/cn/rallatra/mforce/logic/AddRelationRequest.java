/*
 * Payload for the detailed add-relation request: it adds a value, a remark and a priority to the
 * name and flag held by RelationRequest, and reports the value as the detail id and the remark as
 * the type.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.AppActiveDetailScope;

public final class AddRelationRequest extends RelationRequest implements AppActiveDetailScope {

    private String value;
    private String remark;
    private int priority;

    public AddRelationRequest() {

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
    public final String getDetailId() {

        return value;
    }

    @Override
    public final String getType() {

        return remark;
    }

    public final int getPriority() {

        return priority;
    }

}
