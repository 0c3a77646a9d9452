/*
 * Draws the camera view through OpenGL: surface creation and size changes go to the native
 * interface's init and resize calls. Each frame is drawn either by the view itself or by the
 * native renderer, chosen by the view's useLocalRender flag on every frame.
 */
package cn.rallatra.mforce.ui.view;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import cn.rallatra.mforce.logic.IpCamManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class CameraGlRenderer implements GLSurfaceView.Renderer {
    final IPCameraPlayView view;

    CameraGlRenderer(IPCameraPlayView v) {
        view = v;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // the view draws the frame itself instead of the native renderer
        if (view.useLocalRender) {
            view.renderLocally();
        } else {
            IpCamManager.getJniInterface().gLRender();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        SystemClock.uptimeMillis();
        // The new surface size goes to the native side before frames at that size are drawn.
        IpCamManager.getJniInterface().gLResize(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SystemClock.uptimeMillis();
        IpCamManager.getJniInterface().gLInit();
    }
}
