/*
 * Counts down two minutes in one-second ticks for a GetVerifyCodeButton, writing the seconds left
 * into its text, and on finish restores the get-code text and makes its button clickable and
 * enabled again.
 */
package cn.rallatra.mforce.ui.view;

import android.os.CountDownTimer;
import android.widget.Button;

import cn.soldalix.mforce.R;

final class VerifyCountDownTimer extends CountDownTimer {
    final GetVerifyCodeButton button;

    public VerifyCountDownTimer(GetVerifyCodeButton btn) {
        super(120000, 1000);
        this.button = btn;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        GetVerifyCodeButton.finishCountDown(this.button);
        this.button.setText(R.string.reset_pwd_action_get_v_code);
        Button actionButton = this.button.getButton();
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59700 ms left shows as 59.
        this.button.setText(this.button.context.getString(R.string.reset_pwd_action_re_get_v_code, Long.valueOf(millisUntilFinished / 1000)));
    }
}
