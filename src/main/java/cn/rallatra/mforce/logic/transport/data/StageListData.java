/*
 * Holds a list of CompanyStage entries; the list stays null until it is set or deserialized.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class StageListData {

    private List<CompanyStage> stageList;

    public final List<CompanyStage> getStageList() {
        return stageList;
    }

    public final void setStageList(final List<CompanyStage> stageList) {
        this.stageList = stageList;
    }
}
