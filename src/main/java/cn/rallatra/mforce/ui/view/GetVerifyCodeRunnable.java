/*
 * Runnable that, when run, asks UiUtil to show the soft keyboard for the button's codeInput field,
 * using the button's own context.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.android.framework.util.UiUtil;

final class GetVerifyCodeRunnable implements Runnable {
    final GetVerifyCodeButton button;

    GetVerifyCodeRunnable(GetVerifyCodeButton btn) {
        this.button = btn;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UiUtil.showSoftInput(this.button.getContext(), this.button.codeInput);
    }
}
