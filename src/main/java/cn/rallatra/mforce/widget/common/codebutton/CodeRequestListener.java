package cn.rallatra.mforce.widget.common.codebutton;

/**
 * Asked for a verification code when the CodeButton is tapped outside a countdown.
 */
public interface CodeRequestListener {

	void onRequestCode();
}
