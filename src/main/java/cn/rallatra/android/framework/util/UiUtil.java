/*
 * View and window helpers for activities and dialogs: status bar height by reflection, dp to pixel
 * conversion, dialog locking, showing and hiding the soft keyboard, a main-thread test, and
 * reading a ListView's checked rows as adapter positions. The keyboard helpers go through the
 * InputMethodManager system service, and lockDialog installs SearchKeyListener.
 */
package cn.rallatra.android.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

public final class UiUtil {

	public static int getStatusBarHeight(Activity act) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the resource id from the platform's internal dimen class by reflection, then
			// resolves it to pixels; any failure prints the stack trace and returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = act.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static int dipToPx(Context context, float dipValue) {
		// The cast truncates: 1 dp at density 2.625 is 2.625 px and becomes 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, context.getResources().getDisplayMetrics());
	}

	public static void lockDialog(Dialog dialog) {
		// The back key and outside touches no longer dismiss the dialog; the key listener, which
		// replaces any earlier one, swallows the search key.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new SearchKeyListener());
	}

	public static void hideSoftInput(Context context, IBinder windowToken) {
		if (context != null) {
			InputMethodManager inputMgr = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(windowToken,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInput(Context context, View givenView) {
		if (context != null && givenView != null) {
			View view = givenView.getRootView();
			if (view != null) {
				// Uses whichever view has focus in the whole hierarchy, so nothing happens when no
				// view has focus.
				view = view.findFocus();
				if (view != null) {
					InputMethodManager inputMgr = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	public static boolean isMainThread() {
		return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
	}
	
	public static int[] getCheckedPositions(ListView listView) {
        int[] checkedPositions1 = null;
        final int choiceMode = listView.getChoiceMode();
        // Returns null rather than an empty array when the choice mode is none, the adapter is
        // missing or empty, or no row is checked.
        if (choiceMode != ListView.CHOICE_MODE_NONE) {
            final ListAdapter adapter = listView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                final SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
                if (checkedPositions != null && checkedPositions.size() > 0
                        && checkedPositions.indexOfValue(true) >= 0) {//存在true值，即存在被选中项
                    final int headerViewsCount = listView.getHeaderViewsCount();
                    int count = 0;
                    final int size = checkedPositions.size();
                    final int[] tmpPositions = new int[size];
                    int tmpPosition;
                    for (int i = 0; i < size; i++) {
                        if (checkedPositions.valueAt(i)) {
                            // List positions include header views; subtracting them gives adapter
                            // positions, e.g. row 5 with 2 headers becomes 3.
                            tmpPosition = checkedPositions.keyAt(i) - headerViewsCount;
                            tmpPositions[count] = tmpPosition;
                            ++count;
                        }
                    }
                    
                    // tmpPositions is sized for every entry, unchecked ones included, so it is
                    // trimmed to the number of checked rows.
                    checkedPositions1 = new int[count];
                    System.arraycopy(tmpPositions, 0, checkedPositions1, 0, count);
                }
            }
        }
        return checkedPositions1;
    }
	
    public static void showSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    
}
