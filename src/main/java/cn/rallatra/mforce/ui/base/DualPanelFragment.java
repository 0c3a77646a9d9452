/*
 * Base fragment that closes itself and passes back results in one of two ways, chosen by the
 * in_dual_panel argument read in onCreate and by whether a target fragment is set. Once its view
 * exists, the view is made clickable. For most hosts, the view's first child is also moved into a
 * SwipeFrameLayout whose swipe calls onSwipeBack. onSwipeBack triggers the activity's back press
 * unless lockBackPress was called first. loadPersonResult turns a person id and relation code into
 * an ActionResult, showing a not-found toast for some codes.
 */
package cn.rallatra.mforce.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.Index;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.LoginFragment;
import cn.rallatra.mforce.ui.view.SwipeFrameLayout;
import cn.rallatra.mforce.ui.view.SwipeListener;
import cn.soldalix.mforce.R;

public class DualPanelFragment extends ToastFragment
	implements SwipeListener
{
	/**
	 * Every instance is given this one Bundle as its arguments until setArguments replaces it.
	 */
	private final static Bundle emptyArguments = new Bundle();
	/**
	 * Set by lockBackPress and never cleared here; only onSwipeBack reads it.
	 */
	private boolean exitLocked;
	/**
	 * Read from the in_dual_panel argument and left false when the key is absent; it decides
	 * whether closing pops the back stack or finishes the activity.
	 */
	private boolean inDualPanel;

	/**
	 * Prefers the relation that Contact.countRelationDown finds between uid and the current user,
	 * where a negative count means none was found. Example: a count of -1 with relation 2 returns
	 * resolved value 2. A count of 3 with relation 1 returns 3. A count of -1 with relation 1
	 * shows a toast and returns the unresolved EMPTY.
	 */
	public final ActionResult loadPersonResult(String uid, int relation)
	{
		FragmentActivity activity = getActivity();
		int specificRelation = Contact.countRelationDown(activity,
				uid, UserInfo.getInstance().getUserId());

		ActionResult result;
		if (specificRelation < 0
				&& (relation == 1 || relation == 12
						|| relation == 13 || relation == 5
						|| relation == 6 || relation == 0))
		{
			// Relation 6 gets its own message; for the other codes the school edition picks a
			// separate string.
			if (relation == 6)
			{
				super.showLongToast(R.string.customer_info_not_found);
			}
			else if (AppConfig.edition == Versions.SCHOOL)
			{
				super.showLongToast(R.string.school_person_info_not_found);
			}
			else
			{
				super.showLongToast(R.string.person_info_not_found);
			}
			
			result = ActionResult.getEmpty();
		}
		else
		{
			result = new ActionResult();
			result.resolved = true;
			
			if (specificRelation >= 0)
			{
				result.value = specificRelation;
			}
			else
			{
				result.value = relation;
			}
		}
		
		return result;
	}
	
	protected void wrapWithPanel(View view)
	{
		Context context = view.getContext();

		SwipeFrameLayout panel = new SwipeFrameLayout(context, this);

		// The view must be a ViewGroup whose first child is the content. That child is moved into
		// the panel, and the panel is appended after any remaining children.
		ViewGroup root = (ViewGroup)view;
		View content = root.getChildAt(0);

		root.removeView(content);
		panel.addView(content);

		root.addView(panel);
	}
	
	public DualPanelFragment()
	{
		this.setArguments(emptyArguments);
	}
	
	/**
	 * Pops, then delivers RESULT_OK to the target if one is set; with no target the data goes
	 * nowhere. popBackStack only enqueues the pop, so the target sees the result before this
	 * fragment is removed.
	 */
	protected final void popWithResult(Intent data)
	{
		getFragmentManager().popBackStack();
		Fragment target = getTargetFragment();
		if (target != null)
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
	}
	
	/**
	 * With a target, pops and delivers RESULT_OK to it. Without one, in a dual panel it only pops
	 * and the data is not delivered; otherwise the data becomes the activity result and the
	 * activity finishes.
	 */
	public final void finishWithResult(Intent data)
	{
		Fragment target = getTargetFragment();
		if (target != null)
		{
			getFragmentManager().popBackStack();
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
		else if (inDualPanel)
		{
			getFragmentManager().popBackStack();
		}
		else
		{
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
	
	/**
	 * Delivers the result without closing anything: to the target if set, else as the activity
	 * result used when it later finishes.
	 */
	protected final void setResultToTarget(Intent data)
	{
		Fragment target = getTargetFragment();
		if (target != null)
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		else
			getActivity().setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.containsKey("in_dual_panel"))
			this.inDualPanel = bundle.getBoolean("in_dual_panel");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A clickable root consumes touches so they do not fall through to views of fragments
		// beneath it.
		view.setClickable(true);
		FragmentActivity activity = this.getActivity();
		// Wrapping is skipped inside Index, IndexV2, AccountInitialization and ViewImages hosts,
		// and for LoginFragment.
		if (!(activity instanceof Index)
				&& !(activity instanceof IndexV2)
				&& !(activity instanceof AccountInitialization)
				&& !(activity instanceof ViewImages)
				&& !(this instanceof LoginFragment))
			this.wrapWithPanel(view);
	}

	@Override
	public final void onSwipeBack()
	{
		if (!this.exitLocked)
		{
			// Hides the soft keyboard before the back press so it does not stay open; getView must
			// still be non-null here.
			View focusedView = this.getView().findFocus();
			if (focusedView != null)
				UiUtil.hideSoftInput(this.getActivity(), focusedView);
			this.getActivity().onBackPressed();
		}
	}
	
	public final void lockBackPress()
	{
		this.exitLocked = true;
	}

	public final boolean isInDualPanel()
	{
		return this.inDualPanel;
	}

	protected final void closeSelf()
	{
		if (this.inDualPanel)
		{
			this.getFragmentManager().popBackStack();
		}
		else
		{
			this.getActivity().finish();
		}
	}

	protected final void closeToRoot()
	{
		if (this.inDualPanel)
		{
			FragmentManager fm = this.getFragmentManager();
			// Each popBackStack call removes one entry, so the top two entries are popped.
			for (int i = 0; i < 2; i++)
				fm.popBackStack();
		}
		else
		{
			this.getActivity().finish();
		}
	}
}
