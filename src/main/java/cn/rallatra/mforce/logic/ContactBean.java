/*
 * Holds name, title and note for OrgContactsParams: getOrgId returns the name, getPageIndex
 * returns the title, and the note is reachable only through its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgContactsParams;

/**
 * JavaBean.
 */
public final class ContactBean implements OrgContactsParams {

    /** 参数 */
    private String name;
    /** 参数 */
    private String title;
    /** 参数 */
    private String note;

    @Override
    public final String getOrgId() {
        return name;
    }

    public final void setName(String groupId) {
        this.name = groupId;
    }

    @Override
    public final String getPageIndex() {
        return title;
    }

    public final void setTitle(String subTitle) {
        this.title = subTitle;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String label) {
        this.note = label;
    }

}
