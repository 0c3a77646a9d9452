package cn.rallatra.mforce.widget.common.codebutton;

import android.os.CountDownTimer;

import cn.soldalix.mforce.R;

/**
 * 60-second countdown of a CodeButton: the button shows the seconds left and is enabled again,
 * with its request text, when the time is up.
 */
final class CodeCountdownTimer extends CountDownTimer {

	private final CodeButton button;

	CodeCountdownTimer(CodeButton button) {
		// 60,000 ms in total, ticking every 1,000 ms.
		super(60000, 1000);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText(button.context.getString(R.string.reset_pwd_action_re_get_v_code,
				String.valueOf(millisUntilFinished / 1000)));
	}

	@Override
	public void onFinish() {
		// counting is cleared before the button is re-enabled, so the next tap is accepted as a
		// new request.
		button.counting = false;
		button.setText(R.string.reset_pwd_action_get_v_code);
		button.setClickable(true);
		button.setEnabled(true);
	}
}
