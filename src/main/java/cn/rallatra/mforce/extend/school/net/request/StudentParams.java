/*
 * Supplies the student id placed in the org listing URLs.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface StudentParams {

    public String getStudentId();

}
