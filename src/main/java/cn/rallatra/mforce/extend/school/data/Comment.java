/*
 * A small value holder for an application's comment: a price description, a title and body text,
 * filled only by deserialisation.
 */
package cn.rallatra.mforce.extend.school.data;

public final class Comment {
	private static final String TAG = "Comment";
	private String priceDesc;
	private String title;
	private String content;

	public final String getPriceDesc() {
		return this.priceDesc;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getContent() {
		return this.content;
	}
}
