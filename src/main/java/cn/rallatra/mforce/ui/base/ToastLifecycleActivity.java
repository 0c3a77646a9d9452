/*
 * Base FragmentActivity that shows short and long toasts through one reused Toast. It overrides
 * onStart, onResume, onPause, onStop, onRestart, onDestroy, onNewIntent, onActivityResult and
 * state save and restore. Each override calls super first, then walks an optional list of
 * lifecycle listeners. onDestroy also marks the activity destroyed and empties that list.
 */
package cn.rallatra.mforce.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.rallatra.mforce.utils.UiUtils;

import java.util.ArrayList;

public abstract class ToastLifecycleActivity extends FragmentActivity
{
	/**
	 * One Toast per activity, created on first use. Later calls change its text and duration and
	 * show it again, so messages replace each other instead of queuing.
	 */
	private Toast toast;
	// Iterated on each lifecycle callback without notifying the listeners.
	private ArrayList<ActivityLifecycleListener> lifecycleListeners;
	/**
	 * Becomes true in onDestroy after super.onDestroy returns.
	 */
	private boolean destroyed;
	
	/**
	 * getText keeps any styling in the string resource.
	 */
	public void showToastRes(int id)
	{
		this.showToast(this.getText(id));
	}
	
	public void showToast(CharSequence message)
	{
		if (toast == null)
			toast = UiUtils.makeToastWithText(this, message, Toast.LENGTH_SHORT);
		else
		{
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_SHORT);
			
		}
		
		toast.show();
	}
	
	public void showLongToastRes(int id)
	{
		this.showLongToast(this.getText(id));
	}
	
	/**
	 * Same reuse as showToast but with LENGTH_LONG; the duration is set every time because the
	 * shared toast may last have been shown short.
	 */
	public void showLongToast(CharSequence message)
	{
		if (toast == null)
			toast = UiUtils.makeToastWithText(this, message, Toast.LENGTH_LONG);
		else
		{
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		
		
		toast.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onDestroy()
    {
		super.onDestroy();
	    destroyed = true;
	    if (lifecycleListeners != null)
	    {
	    	if (!lifecycleListeners.isEmpty())
	    	{
		    	for (ActivityLifecycleListener l : lifecycleListeners) {}
		    }
	    	
	    	// Emptied after the final callback so the destroyed activity holds no listeners.
	    	lifecycleListeners.clear();
	    }
    }

	@Override
    protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onPause()
    {
		super.onPause();
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onRestart()
    {
		super.onRestart();
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
		super.onRestoreInstanceState(savedInstanceState);
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onResume()
    {
		super.onResume();
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onStart()
    {
		super.onStart();
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }

	@Override
    protected void onStop()
    {
	    super.onStop();
	    
	    if (lifecycleListeners != null && !lifecycleListeners.isEmpty())
	    {
	    	for (ActivityLifecycleListener l : lifecycleListeners) {}
	    }
    }
}
