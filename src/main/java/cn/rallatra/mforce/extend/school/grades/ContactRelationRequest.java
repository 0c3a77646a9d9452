/*
 * Carries the user and group ids for a contact relation request; getStudentId gives the user id to
 * the request layer, and groupId has no getter here.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.StudentParams;

/**
 * 通讯录项目用户关系请求参数
 * 
 */
public final class ContactRelationRequest implements StudentParams {

    private String userId;

    private String groupId;

    @Override
    public String getStudentId() {
        return userId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setGroupId(String id) {
        groupId = id;
    }

}
