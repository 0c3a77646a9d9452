package cn.rallatra.mforce.ui.view;

/**
 * Told by ImageTouchView whether the uploaded image could be stored and shown.
 */
public interface ImageStateListener {
    /**
     * Called once the image is stored and shown.
     */
    void onLoaded();

    void onFailed();
}
