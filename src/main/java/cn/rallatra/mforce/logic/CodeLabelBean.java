/*
 * Pairs a code and a label as OrgPrefixParams: getOrgId returns the code set by setCode and
 * getTimestamp returns the label set by setLabel.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgPrefixParams;

/**
 * JavaBean.
 */
public final class CodeLabelBean implements OrgPrefixParams {

    /** 参数 */
    private String code;
    /** 参数 */
    private String label;

    @Override
    public final String getOrgId() {
        return code;
    }

    public final void setCode(String msgId) {
        this.code = msgId;
    }

    @Override
    public final String getTimestamp() {
        return label;
    }

    public final void setLabel(String stamp) {
        this.label = stamp;
    }

}
