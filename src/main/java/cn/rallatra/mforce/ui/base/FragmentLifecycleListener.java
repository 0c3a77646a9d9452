package cn.rallatra.mforce.ui.base;

/**
 * Listener kept by ToastFragment; the fragment walks the list on each lifecycle callback without
 * calling it, so the type declares no callbacks.
 */
public interface FragmentLifecycleListener {
}
