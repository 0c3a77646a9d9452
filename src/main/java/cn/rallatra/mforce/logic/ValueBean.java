/*
 * Holds one string that SystemAdminParams reads as the school id through getSchoolId.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.SystemAdminParams;

/**
 * JavaBean.
 */
public final class ValueBean implements SystemAdminParams {

    /** 参数 */
    private String value;

    public final void setValue(String userId) {
        this.value = userId;
    }

    @Override
    public final String getSchoolId() {
        return value;
    }

}
