package cn.rallatra.mforce.logic.transport;

import java.util.ArrayList;

import cn.rallatra.mforce.extend.school.data.SubscribeInfo;

/**
 * Provide list of Single School Unit.
 */
public interface SchoolUnitListSource {

    /**
     * Returns the concrete ArrayList type, so implementations cannot hand back another List.
     */
    public ArrayList<SubscribeInfo> getSchoolUnits();
}
