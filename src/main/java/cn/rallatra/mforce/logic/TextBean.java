/*
 * Holds one string that serves as the org id for RelatedOrgsParams.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.RelatedOrgsParams;

/**
 * JavaBean.
 */
public final class TextBean implements RelatedOrgsParams {

    /** 参数 */
    private String text;

    @Override
    public final String getOrgId() {
        return text;
    }

    public final void setText(String checkFile) {
        this.text = checkFile;
    }

}
