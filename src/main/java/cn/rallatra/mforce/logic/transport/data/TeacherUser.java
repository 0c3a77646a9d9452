package cn.rallatra.mforce.logic.transport.data;

/**
 * Adds four String fields with setters only; this class never reads their values back.
 */
public final class TeacherUser extends OrgUser {
    public final void setBelongsOrgs(String val) {
        belongsOrgs = val;
    }

    public final void setBelongsOrgsPositions(String val) {
        belongsOrgsPositions = val;
    }

    public final void setTeacherClasses(String value) {
        teacherClasses = value;
    }

    public final void setTeacherCourses(String val) {
        teacherCourses = val;
    }

    private String belongsOrgs;
    private String belongsOrgsPositions;
    private String teacherClasses;
    private String teacherCourses;
}
