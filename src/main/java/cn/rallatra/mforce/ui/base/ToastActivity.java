/*
 * Abstract Activity base that reuses one Toast for all short and long messages and records when it
 * has been destroyed. Every lifecycle override calls the superclass first, then walks its listener
 * list only when the list exists and is not empty.
 */
package cn.rallatra.mforce.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.rallatra.mforce.utils.UiUtils;

import java.util.ArrayList;

public abstract class ToastActivity extends Activity {

    /**
     * Created on the first toast request and reused after that, so a new message replaces the text
     * on the same Toast object.
     */
    private Toast toast;
    /**
     * Set once in onDestroy and never reset.
     */
    private boolean destroyed;
    /**
     * May be null; every hook checks for null and emptiness before iterating.
     */
    private ArrayList<ActivityLifecycleListener> listeners;

    public void showShortToast(int resId) {
        // getText keeps any styling in the resource before the short toast is shown.
        showShortToast(getText(resId));
    }

    /**
     * 显示短暂Toast
     *
     * @param msg Toast内容
     */
    public void showShortToast(CharSequence msg) {
        // The first call builds the toast through UiUtils; later calls change the text and
        // duration on that object. A toast last shown long therefore becomes short here.
        if (toast == null) {
            toast = UiUtils.makeToastWithText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void showLongToast(int resId) {
        // Resource variant of the long toast, resolved through getText.
        showLongToast(getText(resId));
    }

    public void showLongToast(CharSequence msg) {
        // Both methods share one toast, so the most recent call decides whether it is short or
        // long.
        if (toast == null) {
            toast = UiUtils.makeToastWithText(this, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is visited only after the base class has delivered the result.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy, and the list is then emptied so it holds no
        // listeners afterward.
        destroyed = true;
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (ActivityLifecycleListener listener : listeners) {
                }
            }
            // Runs whenever the list exists, even when it is already empty.
            listeners.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent reaches an existing instance; getIntent still returns the old intent unless
        // setIntent is called.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Visited after the base pause handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reached only when the activity comes back from stopped, just before onStart.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called only when there is saved state to restore, after the base has restored the view
        // state.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visited after the base resume handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The base has already written view state into outState before the list is visited.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visited after the base start handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Visited after the base stop handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (ActivityLifecycleListener listener : listeners) {
            }
        }
    }
}
