/*
 * A ClearableEditView that supplies the login form's layout through getLayoutId; all other
 * behaviour comes from the base class.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.mforce.R;

public class LoginClearAbleEditView extends ClearableEditView {

    public LoginClearAbleEditView(Context context) {
        super(context);
    }

    public LoginClearAbleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected final int getLayoutId() {
        return R.layout.login_edit_text_with_clear;
    }

}
