/*
 * Supplies the class, grade and term ids used in grade URLs.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface GradeParams {

    String getClassId();

    String getGradeId();

    String getTermId();
}
