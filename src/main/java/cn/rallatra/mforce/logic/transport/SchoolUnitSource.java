package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.extend.school.data.SubscribeInfo;

/**
 * Provide single School Unit.
 */
public interface SchoolUnitSource {

    SubscribeInfo getSchoolUnit();
}
