package cn.rallatra.mforce.logic.transport.data;

/**
 * Body of the category add/modify requests: {"rows":[category]}.
 */
public class RowsHolder {
    /**
     * Serialized as the JSON "rows" array.
     */
    private OrgNode[] rows;

    public final void setRows(OrgNode[] rows) {
        this.rows = rows;
    }

    public final OrgNode[] getRows() {
        return rows;
    }
}
