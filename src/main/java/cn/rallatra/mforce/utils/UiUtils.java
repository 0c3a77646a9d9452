/*
 * Static helpers shared by the screens: dialogs whose buttons do not start focused, and wiring for
 * the title bar's left and right buttons. They also handle keyboard and focus control, list
 * headers, footers and empty views, row backgrounds, logo sizes per screen density, the sliding
 * menu and the copy context menu. Most helpers look views up by fixed resource ids, so the layouts
 * passed in must contain them. Several install this package's small listener and runnable classes,
 * which carry the actual behaviour.
 */
package cn.rallatra.mforce.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.android.framework.ui.view.IndexBar;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.soldalix.mforce.R;

import com.slidingmenu.lib.SlidingMenu;

public final class UiUtils {
	
    /**
     * Read once when the class loads, from the application instance, so MForceApp has to be set up
     * before any UiUtils call.
     */
    private static final int borderPadding = MForceApp.getInstance()
            .getResources().getDimensionPixelSize(R.dimen.bordered_image_border);

	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * Builds a yes/no dialog with a fixed cancel-edit message. "No" only closes it, while "yes"
	 * goes through ConfirmDialogListener, where a DialogCallback context may veto it.
	 */
	public static AlertDialog createConfirmDialog(Context context,
			DialogInterface.OnClickListener onConfirmClickListener) {
		AlertDialog alertDlg = createDialog(context);
		alertDlg.setMessage(context.getString(R.string.cancel_edit_alert_content));
		
		ConfirmDialogListener listener = new ConfirmDialogListener(context, onConfirmClickListener);
		alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener)null);
		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), listener);
		// The same listener reports dismissal to a DialogCallback context, whichever way the
		// dialog was closed.
		alertDlg.setOnDismissListener(listener);
		return alertDlg;
	}

	/**
	 * Moves the layout's search bar into a non-selectable header row of the list, so it scrolls
	 * with the items. Returns the bar, or null when the layout has none and the list is left
	 * unchanged.
	 */
	public static View addSearchBarHeader(View fragmentContent, ListView listView) {
	    // search bar and list header
	    View searchBar = fragmentContent.findViewById(R.id.search_bar);
	    if (searchBar != null) {
	        ((ViewGroup) searchBar.getParent()).removeView(searchBar);

	        // The bar was detached first because addView refuses a child that still has a parent.
	        LinearLayout headerLayout = new LinearLayout(listView.getContext());
	        headerLayout.addView(searchBar);
	        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Passing false keeps the header from being selected or clicked as a list item.
	        listView.addHeaderView(headerLayout, null, false);
	    }
	    return searchBar;
	}

    public static void noOp() {
    }

    /**
     * Hides the text back button and shows the image back button in its place. Returns the hidden
     * text button, or null if the activity has none.
     */
    public static Button setupBackButton(Activity activity,
            final View.OnClickListener listener) {
        Button button = (Button) activity.findViewById(R.id.title_left_btn);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        ImageButton imgButton = (ImageButton) activity
                .findViewById(R.id.title_left_img_btn);
        if (imgButton != null) {
            imgButton.setImageResource(R.drawable.ic_back);
            imgButton.setVisibility(View.VISIBLE);
            // The wrapper shows the listener the title_left_btn id, so a listener written for the
            // text button keeps working.
            imgButton.setOnClickListener(new TitleBackClickWrapper(listener));
        }
        return button;
    }

    /**
     * Shows the back image inside the given title layout and returns that button, or null if the
     * layout has none.
     */
    public static ImageButton setTitleLeftBackImage(View titleLayout,
            View.OnClickListener listener) {
        ImageButton imgButton = (ImageButton) titleLayout
                .findViewById(R.id.title_left_img_btn);
        if (imgButton != null) {
            imgButton.setImageResource(R.drawable.ic_back);
            imgButton.setVisibility(View.VISIBLE);
            imgButton.setOnClickListener(new TitleBackImgClickWrapper(listener));
        }
        return imgButton;
    }

    public static void hideTitleLeftButtons(View v) {
        View leftButton = v.findViewById(R.id.title_left_btn);
        if (leftButton != null)
            leftButton.setVisibility(View.GONE);
        leftButton = v.findViewById(R.id.title_left_img_btn);
        if (leftButton != null)
            leftButton.setVisibility(View.GONE);
    }

    public static Button findTitleLeftButton(View view) {
        return (Button) view.findViewById(R.id.title_left_btn);
    }

    /**
     * Same as setupBackButton, but searches the given view instead of an activity.
     */
    public static Button setupTitleLeftBack(View view,
            View.OnClickListener listener) {
        Button button = findTitleLeftButton(view);
        if (button != null)
            button.setVisibility(View.GONE);
        setTitleLeftBackImage(view, listener);
        return button;
    }

    /**
     * Sets up a title right button using the given activity
     * 
     * @param activity
     *            The activity containing the title
     * @param listener
     *            OnClickListener to set as the click listener
     * @return the title right button
     */
    public static Button setupTitleRightButton(Activity activity,
            View.OnClickListener listener) {
        // Unlike the left-side helpers, this assumes the view exists and throws a
        // NullPointerException if the activity has no title_right_btn.
        Button button = (Button) activity.findViewById(R.id.title_right_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }
    
    /**
     * Hides the text right button and shows an image button with the given drawable, which then
     * takes the title_right_btn id. After this, two views in the layout carry that id.
     */
    public static ImageButton setupTitleRightImageButton(View titleLayout,
            View.OnClickListener listener, int imageId) {
        ImageButton imgButton = (ImageButton) titleLayout
                .findViewById(R.id.title_right_img_btn);
        // This lookup is not null-checked, so the layout must contain title_right_btn.
        titleLayout.findViewById(R.id.title_right_btn).setVisibility(View.GONE);
        if (imgButton != null) {
            imgButton.setImageResource(imageId);
            imgButton.setVisibility(View.VISIBLE);
            imgButton.setOnClickListener(listener);
            imgButton.setId(R.id.title_right_btn);
        }
        return imgButton;
    }
    
    /**
     * Finds the title right button on the view
     * 
     * @param view
     *            The view containing the title
     * @return The title right button
     */
    public static Button findTitleRightButton(View view) {
        Button button = (Button) view.findViewById(R.id.title_right_btn);
        return button;
    }

    public static Button setTitleRightButton(View titleLayout,
            View.OnClickListener listener) {
        Button button = findTitleRightButton(titleLayout);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }
	
	private static TextView findTitleText(Activity activity) {
		return (TextView) activity.findViewById(R.id.title_text);
	}

	/**
	 * Both title setters throw if the activity has no title_text view.
	 */
	public static void setTitleTextRes(Activity activity, int textResId) {
		TextView textView = findTitleText(activity);
		textView.setText(textResId);
	}

	public static void setTitleText(Activity activity, CharSequence text) {
		TextView textView = findTitleText(activity);
		textView.setText(text);
	}

	/**
	 * Inflates the step indicator, sets its step count, and passes labelResId straight to
	 * setSelectedIndex before adding it to parent.
	 */
	public static void addIndexBar(Context context, ViewGroup parent, int labelResId, int count) {
		IndexBar indexBar = (IndexBar) LayoutInflater.from(context).inflate(R.layout.account_init_icon_steps, parent, false);
		indexBar.setCount(count);
		indexBar.setSelectedIndex(labelResId);
		parent.addView(indexBar);
	}

	/**
	 * Collapses the grid and pins its height to the empty-grid dimension. The grid must already
	 * have layout params.
	 */
	public static void setupEmptyContactGrid(Context context, MFContactGrid grid) {
		grid.setExpanded(false);
		
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = context.getResources().getDimensionPixelSize(R.dimen.empty_contact_grid_height);
		grid.setLayoutParams(params);
	}

	/**
	 * Focusing waits 200 ms and is skipped if the fragment is no longer added by then.
	 */
	public static void focusEditTextDelayed(Fragment fragment, EditText editText) {
	    editText.postDelayed(new FocusEditTextRunnable(fragment, editText), 200);
	}

	public static void addFragmentToContent(FragmentManager fm, Fragment fragment) {
		// Adds on top of the current content and records the transaction, so Back removes the
		// fragment again.
		fm.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(null).commit();
	}
	
	public static void replaceContentFragment(FragmentManager fm, Fragment fragment) {
        // Replaces without a back-stack entry, so Back does not bring the previous fragment back.
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

	public static void addBottomPaddingFooter(LayoutInflater inflater, ListView listView) {
	    // The footer is inflated with the list as parent for its layout params, but not attached,
	    // and it cannot be selected.
	    listView.addFooterView(inflater.inflate(R.layout.bottom_padding_for_listview, listView, false), null, false);
	}

	/**
	 * Sets the title_text view found inside the given view, and does nothing when there is none.
	 */
	public static void setTextViewRes(View view, int textResId) {
		TextView textView = findTitleTextView(view);
		if (textView != null)
			textView.setText(textResId);
	}

	/**
	 * Every row except the last gets the divider background, while the last row and a lone row get
	 * the no-divider one. Example: 3 rows give divider, divider, none.
	 */
	public static void setItemDivider(View itemLayout, int position, int totalCount) {
		if (totalCount == 1) {
			itemLayout.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
		} else {
            if (position == 0) {
                itemLayout.setBackgroundResource(R.drawable.bg_pref_item_divider);
            } else if (position == totalCount - 1) {
                itemLayout.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
            } else {
                itemLayout.setBackgroundResource(R.drawable.bg_pref_item_divider);
            }
		}
	}

	/**
	 * Padding is saved and reapplied because setting a background drawable can replace the view's
	 * padding with the drawable's own.
	 */
	public static void setBackgroundKeepPadding(View itemLayout,
			Drawable drawable) {
		int paddingTop = itemLayout.getPaddingTop();
		int paddingBottom = itemLayout.getPaddingBottom();
		int paddingLeft = itemLayout.getPaddingLeft();
		int paddingRight = itemLayout.getPaddingRight();
		itemLayout.setBackgroundDrawable(drawable);
		itemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	// Restores the previous padding only when the view had any
	public static void setBackgroundResKeepPadding(View itemLayout, int resId) {
		int paddingTop = itemLayout.getPaddingTop();
		int paddingBottom = itemLayout.getPaddingBottom();
		int paddingLeft = itemLayout.getPaddingLeft();
		int paddingRight = itemLayout.getPaddingRight();
		itemLayout.setBackgroundResource(resId);
		// Example: a view whose four paddings are all 0 keeps whatever padding the new background
		// brings.
		if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
			itemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	public static TextView findTitleTextView(View view) {
		return (TextView) view.findViewById(R.id.title_text);
	}
	
	public static void setTitleTextOf(View titleLayout, CharSequence title) {
		TextView titleText = findTitleTextView(titleLayout);
		if (titleText != null)
			titleText.setText(title);
	}

	/**
	 * Only direct children are changed; deeper descendants keep their backgrounds.
	 */
	public static void setSingleItemBackgrounds(ViewGroup vg) {
		for (int i = 0, count = vg.getChildCount(); i < count; i++) {
			vg.getChildAt(i).setBackgroundResource(R.drawable.bg_pref_item_single);
		}
	}

	public static void setSingleItemBackground(View v) {
		v.setBackgroundResource(R.drawable.bg_pref_item_single);
	}

	/**
	 * Replaces any scroll listener the list already had.
	 */
	public static void hideKeyboardOnScroll(AbsListView listView, EditText editText) {
	    listView.setOnScrollListener(new HideKeyboardOnScrollListener(editText));
	}

	/**
	 * Focuses the field, places the caret after the last character, then asks for the soft
	 * keyboard.
	 */
	public static void showKeyboard(EditText editText) {
	    editText.requestFocus();
		editText.requestFocusFromTouch();
		editText.setSelection(editText.getText().length());
		UiUtil.showSoftInput(editText.getContext(), editText);
	}

	public static void clearEditFocus(EditText editText, View anchor) {
		// The anchor is made focusable and takes focus first, so the edit text loses focus to it
		// rather than to some other view.
		anchor.setFocusable(true);
		anchor.setFocusableInTouchMode(true);
		anchor.requestFocus();
		editText.clearFocus();
	}

	public static void setDefaultPersonImage(ImageView imageView) {
        ImageDisplay.cancelDisplay(imageView);
		imageView.setImageResource(R.drawable.ic_person);
	}

	public static Toast makeToast(Context context, int message, int duration) {
		return Toast.makeText(context, message, duration);
	}

	public static Toast makeToastWithText(Context context, CharSequence message,
			int duration) {
		return Toast.makeText(context, message, duration);
	}

	public static void setBoldText(TextView view) {
		view.getPaint().setFakeBoldText(true);
	}

	/**
	 * Builds a sliding menu that reacts to touches across the whole screen, with a shadow, no fade
	 * and no behind-view scrolling. It attaches the menu to the activity and then sets the menu
	 * layout.
	 */
	public static SlidingMenu attachSlidingMenu(Activity activity) {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.i();
		menu.j();
		menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        menu.setFadeEnabled(false);
        menu.setBehindScrollScale(0.0f);
		try {
		    // Window attachment is tried first. If it throws, the error is logged and content
		    // attachment is used, which has no fallback of its own.
		    menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		} catch (Exception e) {
		    AppLogger.logError("UIAction", "attachSlidingMenu attachToActivity error", e);
		    menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		}
		menu.setMenu(R.layout.menu_frame);
		return menu;
	}

	/**
	 * The key and value helpers throw if the view has no key or value TextView.
	 */
	public static void setKeyText(View view, CharSequence text) {
		TextView textView = (TextView) view.findViewById(R.id.key);
		textView.setText(text);
	}

	public static void setValueText(View vg, CharSequence value) {
		TextView textView = (TextView) vg.findViewById(R.id.value);
		textView.setText(value);
	}

	public static void setValueGravityEnd(View view) {
		TextView textView = (TextView) view.findViewById(R.id.value);
        textView.setGravity(Gravity.RIGHT);
	}

	/**
	 * Fits as many fixed-width columns as the screen allows and spreads the leftover width between
	 * them by widening each column.
	 */
	public static void layoutContactGrid(MFContactGrid grid) {
		Resources resources = grid.getContext().getResources();
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int columnWidth = resources.getDimensionPixelOffset(R.dimen.contact_grid_column_width);
		int horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.contact_grid_horizontal_spacing);
		int gridPadding = resources.getDimensionPixelSize(R.dimen.contact_grid_padding_h);
		int totalPadding = gridPadding + gridPadding;
		int space = screenWidth - totalPadding;
		// Example: screen 480, padding 16 per side, column 80, spacing 10. Space is 448, and (448
		// + 10) / (80 + 10) gives 5 columns.
		int columnCount = (space + horizontalSpacing) / (columnWidth + horizontalSpacing);
		// Continuing: (448 - 5 * 80) / 4 = 12 pixels of spacing between columns.
		horizontalSpacing = (space - columnWidth * columnCount) / (columnCount - 1);
		grid.setGravity(Gravity.LEFT);
		grid.setHorizontalSpacing(0);
		// Spacing is folded into the column width instead of grid spacing, so each column is 92
		// wide, 460 in all.
		grid.setColumnWidth(columnWidth + horizontalSpacing);
		// The right padding shrinks by the spacing, 16 - 12 = 4, so with a 16 left padding the
		// total is 16 + 460 + 4 = 480.
		grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), gridPadding - horizontalSpacing, grid.getPaddingBottom());
	}
	
    /**
     * True for screens at least 800 pixels wide at medium density (160 dpi) or lower.
     */
    public static boolean isLargeLowDensityScreen(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      return metrics.widthPixels >= 800 && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * Returns fixed pixel sizes for 400 dpi and above, for exactly xhdpi (320 dpi) and for large
     * low-density screens. Any other density uses the dimension resource; a 360 dpi screen, for
     * example, falls through to the resource.
     */
    public static int getWelcomeLogoSize(Context context) {
      Resources resources = context.getResources();
      int densityDpi = resources.getDisplayMetrics().densityDpi;
      if (densityDpi >= 400) {
        return 198 ;
      }
      if (DisplayMetrics.DENSITY_XHIGH == densityDpi) {
        return 121;
      }
      if (isLargeLowDensityScreen(context)) {
        return 81;
      }
      return resources.getDimensionPixelSize(R.dimen.ic_welcome_logo_size);
    }

    /**
     * Same density steps as getWelcomeLogoSize, with smaller sizes.
     */
    public static int getLoginLogoSize(Context context) {
      Resources resources = context.getResources();
      int densityDpi = resources.getDisplayMetrics().densityDpi;
      if (densityDpi >= 400) {
        return 155;
      }
      if (DisplayMetrics.DENSITY_XHIGH == densityDpi) {
        return 93;
      }
      if (isLargeLowDensityScreen(context)) {
        return 62;
      }
      return resources.getDimensionPixelSize(R.dimen.ic_login_logo_size);
    }

    /**
     * One listener is cached on the view under a tag and reused, so repeated calls do not create
     * new ones.
     */
    public static void enableCopyContextMenu(View view) {
    	CopyContextMenuListener listener = (CopyContextMenuListener) view.getTag(R.id.tag_on_create_copy_context_menu_listener);
    	if (listener != null) {
    		view.setOnCreateContextMenuListener(listener);
    	} else {
        	listener = new CopyContextMenuListener();
        	view.setTag(R.id.tag_on_create_copy_context_menu_listener, listener);
        	view.setOnCreateContextMenuListener(listener);
    	}
    }

    public static ProgressDialog createWaitingDialog(Context context) {
    	ProgressDialog progressDialog = createProgressDialog(context);
		// Locking is applied before the message, and the dialog is returned without being shown.
		UiUtil.lockDialog(progressDialog);
		progressDialog.setMessage(context.getString(R.string.please_wait));
		return progressDialog;
    }

    public static ProgressDialog createProgressDialog(Context context) {
    	return new ProgressDialog(context);
    }

	/**
	 * CopyContextMenuListener reads this tag back when it builds the copy menu for this view.
	 */
	public static void setTextToCopy(View view, CharSequence text) {
		view.setTag(R.id.text_to_copy, text);
	}

	/**
	 * Ignores null. The border padding replaces whatever padding the view had.
	 */
	public static void setBorderedImage(ImageView imageView) {
    	if (imageView != null) {
    		imageView.setBackgroundResource(R.drawable.bg_bordered_image);
    		imageView.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
    	}
    }

	/**
	 * Walks up the parents to the nearest ScrollView and does nothing if there is none. The focus
	 * request is posted, so it runs on a later turn of the UI thread.
	 */
	public static void requestFocusInScrollView(View v) {
		ViewParent parent = v.getParent();
		boolean inScrollView = false;
		while (parent != null) {
			if (parent instanceof ScrollView) {
				inScrollView = true;
				break;
			}
			parent = parent.getParent();
		}
		
		if (inScrollView) {
			// parent is the ScrollView here, because the loop breaks only on finding one.
			final ViewGroup sv = (ViewGroup) parent;
			sv.post(new RequestChildFocusRunnable(sv, v));
		}
	}
	
    /**
     * Back counts as handled only when the fragment is a BooleanChecker whose isSelectable returns
     * true. A null fragment or any other type gives false.
     */
    public static boolean isFragmentBackHandled(Fragment fragment) {
        return fragment instanceof BooleanChecker && ((BooleanChecker) fragment).isSelectable();
    }
    
    public static boolean isContentBackHandled(FragmentActivity activity) {
        return isContentManagerBackHandled(activity.getSupportFragmentManager());
    }

    /**
     * Checks whichever fragment currently sits in content_frame.
     */
    public static boolean isContentManagerBackHandled(FragmentManager fm) {
        return isFragmentBackHandled(fm.findFragmentById(R.id.content_frame));
    }

	/**
	 * Creates an Alert dialog and sets a show listener that moves the focus
	 * away from its buttons
	 */
    @SuppressLint("NewApi")
	public static AlertDialog createDialog(Context context) {
		AlertDialog alertDlg = createAlertDialogBuilder(context).create();
        // The show listener needs API 8, so older platforms get the dialog without the focus
        // adjustment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	alertDlg.setOnShowListener(new DialogFocusListener());
        }
		return alertDlg;
	}

	/**
	 * Returns the empty_item view it found, or null when container has none.
	 */
	public static View setEmptyItemView(AdapterView listView, View container) {
		View emptyView = container.findViewById(R.id.empty_item);
	    listView.setEmptyView(emptyView);
	    return emptyView;
	}

    /**
     * Unlike setEmptyItemView, this throws if viewGroup has no empty_text view.
     */
    public static TextView setEmptyListView(AdapterView listView, View viewGroup) {
        TextView emptyText = (TextView) viewGroup.findViewById(R.id.empty_text);
        emptyText.setText(R.string.empty_list);
        listView.setEmptyView(emptyText);
		return emptyText;
	}
}
