/*
 * Wraps one course name string, used as the row type of RowData.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Course {

    private String course;

    public final String getCourse() {
        return this.course;
    }
}
