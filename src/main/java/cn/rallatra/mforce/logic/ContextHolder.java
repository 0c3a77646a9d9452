package cn.rallatra.mforce.logic;

import android.content.Context;

/**
 * Holder of common context.
 */
public abstract class ContextHolder {

    /**
     * Held context.
     */
    private Context context;

    /**
     * Constructor.
     *
     * @param context the {@link Context} to hold
     */
    public ContextHolder(Context context) {
        // The context is stored as given, and subclasses reach it only through getContext.
        this.context = context;
    }

    /**
     * Get the held context.
     *
     * @return a {@link Context} object
     */
    protected final Context getContext() {
        return context;
    }
}
