package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.UiUtils;

/**
 * Posted by the reply action to open the soft keyboard on the owner's footer edit text.
 */
final class ShowKeyboardTask implements Runnable {
	final AppMessageListFragment owner;

	ShowKeyboardTask(AppMessageListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		UiUtils.showKeyboard(owner.footer.getEditText());
	}
}
