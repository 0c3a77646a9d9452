/*
 * One entry of a ScoreTable's rows, holding a student's id, name, course, score, rank and average
 * plus class-level and grade-level figures. Only the three counts are boxed Integers, null when
 * absent; every score, average and rank is a string as sent, so classRank here is a String while
 * ScoreTable.classRank is an Integer. All other fields are filled by Gson.
 */
package cn.rallatra.mforce.extend.school.data;

/**
 * Rows in score table
 *
 */
public final class ScoreRow {
	private Integer classStudentCount;
	private String gradeRank;
	private String gradeAvgScore;
	private Integer gradeStudentCount;
	private String type;
	private String stuId;
	private String name;
	private String score;
	private String rank;
	private String avgScore;
	private String classMaxScore;
	private String classRank;
	private Integer classCount;
	private String classAvgScore;
	private String course;
	
	public final String getClassMaxScore() {
		return classMaxScore;
	}
	
	/**
	 * The four setters (stuId, name, score, rank) let a row be built by hand, leaving the class
	 * and grade figures null.
	 */
	public final void setStuId(String stuId) {
		this.stuId = stuId;
	}
	
	public final String getType() {
		return type;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getClassRank() {
		return classRank;
	}
	
	public final void setScore(String score) {
		this.score = score;
	}
	
	public final String getGradeAvgScore() {
		return gradeAvgScore;
	}
	
	public final void setRank(String rank) {
		this.rank = rank;
	}
	
	public final String getClassAvgScore() {
		return classAvgScore;
	}
	
	public final String getAvgScore() {
		return avgScore;
	}
	
	public final String getGradeRank() {
		return gradeRank;
	}
	
	public final Integer getClassStudentCount() {
		return classStudentCount;
	}
	
	public final Integer getGradeStudentCount() {
		return gradeStudentCount;
	}
	
	public final Integer getClassCount() {
		return classCount;
	}
	
	public final String getCourse() {
		return course;
	}
	
	public final String getStuId() {
		return stuId;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getScore() {
		return score;
	}
	
	public final String getRank() {
		return rank;
	}
}
