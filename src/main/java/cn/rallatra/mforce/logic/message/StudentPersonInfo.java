package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.ArrayList;

/**
 * Fixing T to ParentInfo types relatedPersons as a list of ParentInfo.
 */
public class StudentPersonInfo extends PersonInfo<ParentInfo> {
    public static StudentPersonInfo parseStudentPerson(String json) {
        StudentPersonInfo studentPersonInfo = GsonHolder.getGsonExcludeStatic().
                fromJson(json, StudentPersonInfo.class);
        return studentPersonInfo;
    }

    @Override
    public final String toJsonString() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, StudentPersonInfo.class);
    }

    public static StudentPersonInfo fromJson(String json) {
        return parseStudentPerson(json);
    }

    public final String toJson() {
        return toJsonString();
    }

    public final ArrayList<ParentInfo> getParents() {
        return getRelatedPersons();
    }

    public final void setParents(ArrayList<ParentInfo> parents) {
        setRelatedPersons(parents);
    }
}
