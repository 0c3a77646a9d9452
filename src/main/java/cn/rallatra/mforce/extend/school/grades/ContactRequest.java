/*
 * Holds the contact and school id for a save or update request; getPayload hands the contact to
 * the request layer, and SchoolContactManager.onResult reads getSchoolId back when storing the
 * reply.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.SaveParams;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;

/**
 * 通讯录信息保存请求参数
 * 
 */
public final class ContactRequest implements SaveParams {

    private PimInfoBean contact;

    private String schoolId;

    @Override
    public PimInfoBean getPayload() {
        return contact;
    }

    public void setContact(PimInfoBean data) {
        contact = data;
    }
    
    public void setSchoolId(String account) {
        schoolId = account;
    }

    public String getSchoolId() {
        return schoolId;
    }

  
}
