package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.WorkReportReplyParams;
import cn.rallatra.mforce.logic.transport.data.BusinessItem;

import java.util.ArrayList;

/**
 * Carries a list of BusinessItem as the reply-item payload. getReplyItems returns the stored list
 * itself, which is null until setList is called.
 */
public class ExperienceListHolder implements WorkReportReplyParams {

    private ArrayList<BusinessItem> list;

    @Override
    public final ArrayList<BusinessItem> getReplyItems() {
        return list;
    }

    public final void setList(ArrayList<BusinessItem> list) {
        this.list = list;
    }
}
