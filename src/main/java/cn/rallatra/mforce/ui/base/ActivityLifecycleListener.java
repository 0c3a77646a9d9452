package cn.rallatra.mforce.ui.base;

/**
 * Listener kept by ToastActivity and ToastLifecycleActivity; those activities walk the list on each
 * lifecycle callback without calling it, so the type declares no callbacks.
 */
public interface ActivityLifecycleListener {
}
