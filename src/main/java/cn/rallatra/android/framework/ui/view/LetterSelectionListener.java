/*
 * Callbacks for a letter being selected or the selection being cleared.
 */
package cn.rallatra.android.framework.ui.view;

/**
 * 字母序列表选中事件监听器
 *
 */
public interface LetterSelectionListener {

	public void onSelectionCleared();

	public void onLetterSelected(char letter);

}
