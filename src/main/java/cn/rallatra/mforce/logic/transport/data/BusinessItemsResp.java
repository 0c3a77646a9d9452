package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * Answer of the work-report reply endpoints: the business items in "rows".
 */
public class BusinessItemsResp extends BaseResp {
    private List<BusinessItem> rows;

    public final List<BusinessItem> getRows() {
        return rows;
    }
}
