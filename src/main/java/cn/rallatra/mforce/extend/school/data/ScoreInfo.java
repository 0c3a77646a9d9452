/*
 * Score report response, extending BaseResp, that Gson builds from JSON together with a nested
 * ScoreTable under reportCard and a UserSyncData under pimInfo. Counts are boxed Integers, so a
 * missing count reads as null rather than 0, while scores, averages, ranks and the rank switch
 * stay strings exactly as sent. Setters cover only reportCard, className, classId, course,
 * reportCardName and rankSwitch, so the counts, scores and type come only from parsing.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Score json model
 *
 */
public class ScoreInfo extends BaseResp {
	private String type;
	private Integer totalCount;
	private Integer factCount;
	/**
	 * Gson instantiates the declared UserSyncData type here, not one of its subclasses.
	 */
	private UserSyncData pimInfo;
	private ScoreTable reportCard;
	private Integer classStudentCount;
	private String className;
	private String classId;
	private String course;
	private String reportCardName;
	private String rankSwitch;
	private Integer classCount;
	private String score;
	private String avgScore;
	private String rank;
	private Integer gradeStudentCount;
	
	public ScoreInfo() {
		
	}
	/**
	 * Create data object by json string, or null if it cannot be parsed
	 */
	public static ScoreInfo parseScore(String jsonString) {
		ScoreInfo instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			instance = gson.fromJson(jsonString, ScoreInfo.class);
		} catch (JsonSyntaxException e) {
			// Only JsonSyntaxException is caught, and it is printed to standard error rather than
			// through AppLogger as the other parse methods do; malformed JSON yields null, but any
			// other exception from fromJson reaches the caller.
			e.printStackTrace();
		}
		return instance;
	}
	
	public final UserSyncData getPimInfo() {
		return pimInfo;
	}
	
	/**
	 * Stores the reference, not a copy, so later changes to the passed ScoreTable show through
	 * getReportCard.
	 */
	public final void setReportCard(ScoreTable reportCard) {
		this.reportCard = reportCard;
	}
	
	public final void setClassName(String className) {
		this.className = className;
	}
	
	public final String getType() {
		return type;
	}
	
	public final void setClassId(String classId) {
		this.classId = classId;
	}
	
	public final Integer getTotalCount() {
		return totalCount;
	}
	
	public final void setCourse(String course) {
		this.course = course;
	}
	
	public final Integer getFactCount() {
		return factCount;
	}
	
	public final void setReportCardName(String reportCardName) {
		this.reportCardName = reportCardName;
	}
	
	public final Integer getClassStudentCount() {
		return classStudentCount;
	}
	
	public final void setRankSwitch(String rankSwitch) {
		this.rankSwitch = rankSwitch;
	}
	
	public final Integer getClassCount() {
		return classCount;
	}
	
	public final String getScore() {
		return score;
	}
	
	public final String getAvgScore() {
		return avgScore;
	}
	
	public final String getRank() {
		return rank;
	}
	
	public final Integer getGradeStudentCount() {
		return gradeStudentCount;
	}
	
	public final ScoreTable getReportCard() {
		return reportCard;
	}
	
	public final String getClassName() {
		return className;
	}
	
	public final String getClassId() {
		return classId;
	}
	
	public final String getCourse() {
		return course;
	}
	
	public final String getReportCardName() {
		return reportCardName;
	}
	
	public final String getRankSwitch() {
		return rankSwitch;
	}
	
	/**
	 * Get json string for the object
	 */
	public String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this, ScoreInfo.class);
	}
}
