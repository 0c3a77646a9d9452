package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;

/**
 * Body that adds/changes work-report reply items: {"rows":[...]}.
 */
public class BusinessItemList {
    private ArrayList<BusinessItem> rows;

    public final void setRows(ArrayList<BusinessItem> rows) {
        this.rows = rows;
    }

    public final ArrayList<BusinessItem> getRows() {
        return rows;
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, BusinessItemList.class);
    }
}
