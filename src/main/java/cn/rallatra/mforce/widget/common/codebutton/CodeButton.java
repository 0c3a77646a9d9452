/*
 * Asks a CodeRequestListener for a code on each accepted tap and locks itself while a
 * CodeCountdownTimer runs. onClick drops a tap that comes within one second of the last accepted
 * one, and also when no listener is set or while counting. startCountdown builds the timer once,
 * sets counting, focuses the linked EditText and disables the button. counting is package-visible,
 * so the timer, which receives this button, can reach it.
 */
package cn.rallatra.mforce.widget.common.codebutton;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.mforce.R;

public class CodeButton extends Button implements View.OnClickListener {
	
	Context context;
	
	private CodeCountdownTimer countdown;
	
	boolean counting;
	
	private CodeRequestListener listener;
	
	/**
	 * Zero means no tap yet, so the first tap skips the one-second check.
	 */
	private long lastClickTime = 0;
	
	private EditText editText;

	public CodeButton(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CodeButton(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		init(context);
	}
	
	public CodeButton(Context context) {
		
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		
		this.context = context;
		setTextColor(getResources().getColorStateList(R.color.code_btn_text));
		setOnClickListener(this);
	}
	
	public final Button asButton() {
		
		return this;
	}
	
	public final void setEditText(EditText editText) {
		
		this.editText = editText;
	}
	
	public final void setListener(CodeRequestListener listener) {
		
		this.listener = listener;
	}
	
	public final void startCountdown() {
		
		if (null == countdown) {
			countdown = new CodeCountdownTimer(this);
		}
		counting = true;
		countdown.start();
		if (null != editText) {
			editText.requestFocus();
		}
		setClickable(false);
		setEnabled(false);
	}
	
	/**
	 * Only stops the timer. counting, clickable and enabled are not changed here.
	 */
	public final void cancelCountdown() {
		if (null != countdown) {
			countdown.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		
		// 忽略一秒内的重复点击
		if (0 != lastClickTime) {
			if (SystemClock.uptimeMillis() - lastClickTime < 1000) {
				return;
			}
		}
		// Reached only past the interval check, so dropped taps do not move the window. Taps at
		// 5000, 5600 and 6100 ms: 5000 passes, 5600 is dropped, 6100 passes because 1100 ≥ 1000.
		// The time is stored even when the listener is missing or counting is set.
		lastClickTime = SystemClock.uptimeMillis();
		if (null == listener || counting) {
			return;
		}
		listener.onRequestCode();
	}
}
