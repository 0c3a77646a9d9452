/*
 * Summary of one score report: student and class counts, class and grade ranks, the average and
 * own score, a type, and a list of ScoreInfo cards, all read from JSON.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.List;

public class GradeSummary {
	private static final String TAG = "GradeSummary";
	/**
	 * Counts are boxed Integers, so a count missing from the JSON stays null and unboxing it
	 * throws NullPointerException.
	 */
	private Integer classStudentCount;
	private String name;
	/**
	 * Ranks and scores are kept as strings, so no numeric parsing happens in this class.
	 */
	private String rank;
	private String type;
	private Integer classCount;
	private String classRank;
	private String avgScore;
	private String gradeRank;
	private Integer gradeStudentCount;
	private Integer totalCount;
	/**
	 * name, reportCards and id have no getters and are reached only through serialisation.
	 */
	private List<ScoreInfo> reportCards;
	private String score;
	private Long id;
	private Integer factCount;

	/**
	 * Logs the error and returns null on any parse failure.
	 */
	public static GradeSummary parse(String json) {
		GradeSummary resp = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			resp = gson.fromJson(json, GradeSummary.class);
		} catch (Exception e) {
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return resp;
	}

	public final Integer getTotalCount() {
		return this.totalCount;
	}

	public final Integer getClassStudentCount() {
		return this.classStudentCount;
	}

	public final String getAvgScore() {
		return this.avgScore;
	}

	public final String getRank() {
		return this.rank;
	}

	public final Integer getGradeStudentCount() {
		return this.gradeStudentCount;
	}

	public final String getClassRank() {
		return this.classRank;
	}

	public final String getGradeRank() {
		return this.gradeRank;
	}

	public final String getScore() {
		return this.score;
	}

	public final Integer getClassCount() {
		return this.classCount;
	}

	public final Integer getFactCount() {
		return this.factCount;
	}

	public final String getType() {
		return this.type;
	}
}
