/*
 * OrgUser with teacher-specific strings: organizations and positions, teacher classes and courses,
 * and separate class and course id and name strings. Everything is set through setters; nothing
 * here reads them back or keeps the id and name strings in step.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class TeacherUser extends OrgUser {
    private String classIds;
    private String classNames;
    private String courseIds;
    private String courseNames;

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

    /**
     * These four strings are independent of classIds and its siblings; setting one group does not
     * touch the other.
     */
    private String belongsOrgs;
    private String belongsOrgsPositions;
    private String teacherClasses;
    private String teacherCourses;

    public final void setClassIds(String classIds) {
        this.classIds = classIds;
    }

    public final void setClassNames(String classNames) {
        this.classNames = classNames;
    }

    public final void setCourseIds(String courseIds) {
        this.courseIds = courseIds;
    }

    public final void setCourseNames(String courseNames) {
        this.courseNames = courseNames;
    }
}
