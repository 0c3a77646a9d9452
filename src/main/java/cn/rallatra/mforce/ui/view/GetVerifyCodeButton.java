package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.mforce.R;

/**
 * "Get verification code" button of the register and reset-password screens. A click runs the
 * screen's VerifyAction; once the code is requested, startCountdown locks the button for 120 s
 * (VerifyCountDownTimer shows the seconds left) and moves the keyboard to the code input.
 */
public class GetVerifyCodeButton extends Button implements View.OnClickListener {

    final Context context;

    /**
     * When this is null, startCountdown skips the focus move.
     */
    EditText codeInput;

    private VerifyAction verifyAction;

    private CountDownTimer countDownTimer;

    public GetVerifyCodeButton(Context context) {
        // Chains to the two-argument constructor so the text and click listener are set on every
        // path.
        this(context, null);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setText(R.string.reset_pwd_action_get_v_code);
        setOnClickListener(this);
    }

    /**
     * Called by the timer when the countdown ends; the timer itself restores the button.
     */
    static void finishCountDown(GetVerifyCodeButton button) {
        // Only forgets the timer so that stopCountdown and startCountdown do not cancel a finished
        // one.
        button.countDownTimer = null;
    }

    public final Button getButton() {
        return this;
    }

    public final void setVerifyAction(VerifyAction verifyAction) {
        this.verifyAction = verifyAction;
    }

    public final void setCodeInput(EditText codeInput) {
        this.codeInput = codeInput;
    }

    @Override
    public void onClick(View v) {
        if (verifyAction != null) {
            verifyAction.performAction();
        }
    }

    /**
     * Locks the button and starts the countdown; a countdown already running starts over.
     */
    public final void startCountdown() {
        // Both flags are cleared so neither clicks nor enabled styling let a second request
        // through.
        setClickable(false);
        setEnabled(false);
        if (countDownTimer != null) {
            // Prevents two timers from writing the button text at once.
            countDownTimer.cancel();
        }
        // CountDownTimer.start returns the same timer, so the field holds the running one.
        countDownTimer = new VerifyCountDownTimer(this).start();
        if (codeInput != null) {
            codeInput.requestFocus();
            // Posted so it runs on a later UI pass, after the focus request.
            post(new GetVerifyCodeRunnable(this));
        }
    }

    /**
     * Cancels a running countdown and makes the button usable again.
     */
    public final void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Puts back the label the timer replaced with the countdown.
        setText(R.string.reset_pwd_action_get_v_code);
        setClickable(true);
        setEnabled(true);
    }
}
