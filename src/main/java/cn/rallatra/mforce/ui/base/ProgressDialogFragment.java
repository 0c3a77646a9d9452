/*
 * Fragment base that shows one reusable progress dialog and receives results through a delayed
 * handler. onResult posts the result as message 2 after 500 ms, and CallbackMessageHandler then
 * calls onDelayedResult, which subclasses override. The dialog is dismissed and dropped when the
 * view is destroyed.
 */
package cn.rallatra.mforce.ui.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.utils.UiUtils;

public class ProgressDialogFragment extends DualPanelFragment
	implements Handler.Callback, ResultCallback
{
	private ProgressDialog progressDialog;
	/**
	 * Created in the constructor, so it is bound to that thread's Looper and onDelayedResult runs
	 * there, whatever thread called onResult.
	 */
	private final CallbackMessageHandler handler;
	
	public ProgressDialogFragment()
	{
		this.handler = new CallbackMessageHandler(this);
	}
	
	/**
	 * Does nothing when the fragment is not added, and reuses the dialog across calls. With
	 * blocked true the dialog becomes cancelable by back but not by outside touches, and any key
	 * listener is cleared. With blocked false the dialog is passed to UiUtil.lockDialog.
	 */
	private synchronized void showProgress(CharSequence message, boolean blocked)
	{
		if (!this.isAdded())
			return;
		
		if (this.progressDialog == null)
			this.progressDialog = UiUtils.createProgressDialog(this.getActivity());
		this.progressDialog.setMessage(message);
		if (blocked)
		{
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setOnKeyListener(null);
		}
		else
		{
			UiUtil.lockDialog(this.progressDialog);
		}
		this.progressDialog.show();
	}
	
	@Override
	public final void onResult(Result result)
	{
		this.handler.sendMessageDelayed(this.handler.obtainMessage(2, result), 500L);
	}
	
	protected void onDelayedResult(Result result)
	{
		
	}
	
	public final void showProgressMessage(CharSequence message)
	{
		this.showProgress(message, false);
	}
	
	protected final void showBlockingProgress(CharSequence message)
	{
		this.showProgress(message, true);
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Returns false; subclasses override this to handle message types other than 2.
		return false;
	}
	
	@Override
    public void onDestroyView()
    {
		super.onDestroyView();
		
	    if (this.progressDialog != null)
	    {
	    	if (this.progressDialog.isShowing())
	    		this.progressDialog.dismiss();
	    	// Nulled so the next show builds a dialog for the current activity.
	    	this.progressDialog = null;
	    }
    }
	
	/**
	 * Hides the dialog but keeps it for reuse.
	 */
	protected final void dismissProgress()
	{
		ProgressDialog pd = this.progressDialog;
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}
}
