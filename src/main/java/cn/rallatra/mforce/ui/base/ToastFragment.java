/*
 * Fragment base whose toast helpers forward to the hosting activity, which must be a
 * ToastLifecycleActivity; the helpers do nothing when the fragment is not added. Each lifecycle
 * override calls the superclass first, then walks its listener list when the list exists and is
 * not empty. onDestroy also marks the fragment destroyed and clears the list.
 */
package cn.rallatra.mforce.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ToastFragment extends Fragment {
    /**
     * Set in onDestroy and never reset.
     */
    private boolean destroyed;
    /**
     * May be null; every hook checks for null and emptiness first.
     */
    private ArrayList<FragmentLifecycleListener> listeners;

    public void showShortToast(CharSequence msg) {
        // isAdded is false before attach and after detach, when getActivity can be null. A host of
        // any other type makes the cast throw ClassCastException.
        if (isAdded()) {
            ((ToastLifecycleActivity) getActivity()).showToast(msg);
        }
    }

    public void showShortToast(int msgId) {
        // The id is passed straight to the host's showToastRes, behind the same isAdded guard.
        if (isAdded()) {
            ((ToastLifecycleActivity) getActivity()).showToastRes(msgId);
        }
    }

    public void showLongToast(CharSequence msg) {
        // Same guard; the host shows the long variant.
        if (isAdded()) {
            ((ToastLifecycleActivity) getActivity()).showLongToast(msg);
        }
    }

    public void showLongToast(int msgId) {
        // Same guard; the resource id goes to the host's showLongToastRes.
        if (isAdded()) {
            ((ToastLifecycleActivity) getActivity()).showLongToastRes(msgId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Visited once the host activity's onCreate has completed.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Visited after the base class has received the result.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses the Activity-typed onAttach; the list is visited after super.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy, and the list is then emptied whenever it exists.
        destroyed = true;
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (FragmentLifecycleListener listener : listeners) {
                }
            }
            // Runs even when the list is already empty.
            listeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Visited after the base has torn down the fragment's view.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, isAdded is false, so the toast helpers stop forwarding.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visited after the base pause handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visited after the base resume handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The base has already saved its own state into outState before the list is visited.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visited after the base start handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Visited after the base stop handling completes.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the saved view state has been restored into the fragment's views.
        if (listeners != null && !listeners.isEmpty()) {
            for (FragmentLifecycleListener listener : listeners) {
            }
        }
    }
}
