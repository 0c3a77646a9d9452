package cn.rallatra.mforce.logic.transport.data;

/**
 * Base of the beans that carry a record status ("status" in the JSON). Protected so subclasses
 * can set it directly, as MetaData's (id, status) constructor does.
 */
public class StatusBase {
    protected String status;

    /**
     * Not final, unlike the subclass accessors, so subclasses may override it.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
