/*
 * SurfaceView that registers itself as its own surface callback. When the surface is created it
 * sends an empty message with what 1 to its handler, if one is set. Measuring uses the stored
 * video width and height as the default sizes. The stored holder reference is cleared when the
 * surface is destroyed.
 */
package cn.rallatra.mforce.widget.common.mediaplay;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements android.view.SurfaceHolder.Callback {


    private SurfaceHolder holder=null;
    private Handler handler;

    private int videoWidth;
    private int videoHeight;

    public MySurfaceView(Context context) {
        super(context);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Runs from all three constructors, so every instance gets surface callbacks.
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //返回默认值，或者MeasureSpec指定值
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        // getDefaultSize returns the video size under an UNSPECIFIED spec and the spec's size
        // under AT_MOST or EXACTLY.
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (handler != null) {
            // Sent only when a handler has been assigned; otherwise surface creation goes
            // unreported.
            handler.sendEmptyMessage(1);
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Drops the stored holder once the surface is gone.
        this.holder= null;
    }
}
