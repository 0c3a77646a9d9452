/*
 * Callback that inserts smiley text into input or deletes one.
 */
package cn.rallatra.mforce.widget.common.imfooter;

public interface SmileyInsertListener {
	void insertSmiley(CharSequence value);
	
	void deleteSmiley();
}
