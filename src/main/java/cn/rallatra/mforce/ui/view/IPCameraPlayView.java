package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.rallatra.mforce.logic.IpCamManager;

/**
 * Video surface of the IP-camera play screen (layout id play_view). Frames are drawn by the camera
 * SDK's GL renderer (CameraGlRenderer) when it asks for them; while the SDK is not initialized the
 * view draws an empty black frame itself. Its height follows the width times the aspect ratio
 * (0.5625 for 16:9, 0.75 for 4:3).
 */
public class IPCameraPlayView extends GLSurfaceView {

    /**
     * Read once from IpCamManager when the view is built.
     */
    boolean useLocalRender;

    private float aspectRatio = 0.5625f;

    public IPCameraPlayView(Context context) {
        this(context, null);
    }

    public IPCameraPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useLocalRender = !IpCamManager.isInitialized();
        setRenderer(new CameraGlRenderer(this));
        // A frame is drawn only when one is requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public final float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Takes effect on the next layout pass; callers request one after changing it.
     */
    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Runs on the GL thread instead of the SDK renderer: clears the surface to black.
     */
    final void renderLocally() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored. Example: width 1080 at 0.5625 gives 607.5, which is
        // truncated to 607.
        setMeasuredDimension(width, (int) (width * aspectRatio));
    }
}
