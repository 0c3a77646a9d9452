/*
 * Forwards render requests from the camera library's RenderCallback to the view's requestRender.
 */
package cn.rallatra.mforce.ui.view;

import com.huamaitel.api.HMCallback.RenderCallback;

final class RenderRequestCallback implements RenderCallback {
    final IPCameraPlayView view;

    RenderRequestCallback(IPCameraPlayView v) {
        view = v;
    }

    @Override
    public final void onRequest() {
        view.requestRender();
    }
}
