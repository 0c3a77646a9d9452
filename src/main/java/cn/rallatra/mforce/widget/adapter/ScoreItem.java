/*
 * One score row of ScoreListField: its score value and its reason label.
 */
package cn.rallatra.mforce.widget.adapter;

final class ScoreItem {
	String value;
	String label;
	final ScoreListField owner;

	ScoreItem(ScoreListField scoreList) {
		owner = scoreList;
	}

}
