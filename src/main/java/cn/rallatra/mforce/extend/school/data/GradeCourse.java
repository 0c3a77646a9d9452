/*
 * A course name paired with a grade name and id, changeable through setters and convertible to and
 * from JSON.
 */
package cn.rallatra.mforce.extend.school.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.GsonHolder;

public class GradeCourse {
	private String courseName;
	private String gradeName;
	private String gradeId;

	/**
	 * Only JsonSyntaxException is caught; its trace is printed and null is returned. Other runtime
	 * exceptions from Gson reach the caller, unlike the parse methods that catch Exception.
	 */
	public static GradeCourse parse(String json) {
		GradeCourse comment = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			comment = gson.fromJson(json, GradeCourse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return comment;
	}

	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		String json = gson.toJson(this, GradeCourse.class);
		return json;
	}

	public final String getCourseName() {
		return this.courseName;
	}

	public final void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public final String getGradeName() {
		return this.gradeName;
	}

	public final void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public final String getGradeId() {
		return this.gradeId;
	}

	public final void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
}
