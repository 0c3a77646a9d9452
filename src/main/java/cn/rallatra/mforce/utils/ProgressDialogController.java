/*
 * Implements ProgressController with a single ProgressDialog, created on first show for a weakly
 * held context. show reuses that dialog and only updates its text and cancelability. hide
 * dismisses it but keeps it for the next show, while reset dismisses and drops it so the next show
 * builds a new one.
 */
package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;
import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;

public final class ProgressDialogController implements ProgressController {
    private WeakReference<Context> contextRef;
    
    private ProgressDialog dialog;
    private String submitMessage;
    private String loadMessage;
    
    public ProgressDialogController(Context context) {
        contextRef = new WeakReference<Context>(context);
    }
    
    @Override
    public final void hide() {
        ProgressDialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    @Override
    public final void show(boolean submit) {
        Context context = contextRef.get();
        
        ProgressDialog dialog = this.dialog;
        if (dialog == null) {
            dialog = UiUtils.createProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            
            this.dialog = dialog;
        }
        
        String text;
        // Submit mode uses the submit text (or submitting_data) and makes the dialog
        // non-cancelable. Load mode uses loading_data and lets the user cancel it.
        if (submit) {
            text = !StringUtil.isEmpty(submitMessage) ?
                    submitMessage :
                    		context.getString(R.string.submitting_data);
        } else {
            text = !StringUtil.isEmpty(loadMessage) ?
                    loadMessage :
                    		context.getString(R.string.loading_data);
        }
        
        dialog.setMessage(text);
        dialog.setCancelable(!submit);
        
        // Checking isShowing lets repeated show calls only change the message of a dialog already
        // on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    @Override
    public final void reset() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
