/*
 * Mutable bundle of three string identifiers and a Table data set, passed together as query input.
 * Every field starts null, and each setter stores its value unchecked. Callers must set what the
 * consumer needs before handing it on.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.Table;

public final class QueryParams {

    public String getLabel() {
        return label;
    }

    public void setDataSet(Table dataSet) {
        this.dataSet = dataSet;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public Table getDataSet() {
        return dataSet;
    }

    private String label;
    private String classId;
    private String subjectId;
    private Table dataSet;

}
