/*
 * Holds one course a person teaches: its id, class id, class name, course name and status. The
 * methods after the divider read and write these same fields under other names. For example,
 * setCourseName("Math") and setName("Math") both leave getCourse() returning "Math".
 */
package cn.rallatra.mforce.logic.message;

public final class CourseInfo {
    private String id;
    private String classId;
    private transient String className;
    private String course;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    // ---- the same fields under the names the contact and class screens use ----

    public String getCourseId() {
        // getCourseId and getId return the same field, as do getState and getStatus, so there is
        // no second copy to keep in step.
        return getId();
    }

    public void setCourseId(String courseId) {
        setId(courseId);
    }

    public String getCourseName() {
        return getCourse();
    }

    public void setCourseName(String courseName) {
        setCourse(courseName);
    }

    public void setName(String name) {
        setCourse(name);
    }

    public String getState() {
        return getStatus();
    }
}
