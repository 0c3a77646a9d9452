/*
 * Delays a back press until a target fragment is ready. scheduleCheck posts a check every 50 ms.
 * While less than 5 seconds have passed since the first scheduled check, the check repeats if the
 * target is not added, its loaders are running, or the owner is resumed but the target is not.
 * After that, back is pressed on the owner's activity if the target still fills content_frame.
 * Nothing happens once the owner is no longer added.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import cn.soldalix.mforce.R;

/**
 * 后退按键处理器
 * 当有界面需要后退时，则调用这个处理器
 */
final class BackPressHandler extends Handler
{
    /**
     * 信息
     */
    private static final int MESSAGE_CHECK = 0;
    
    /**
     * 后退的目标 UserAppListFragment
     */
    private UserAppListFragment fragment;
    /**
     * 计时
     */
    private long startTime;

    public BackPressHandler(UserAppListFragment fragment)
    {
        // 设置后退后的目标界面
        this.fragment = fragment;
    }

    /**
     * 发送一个检查请求，该请求是发送给当前正在显示的 Fragment 的
     */
    public final void scheduleCheck(Fragment fragment)
    {
        // startTime is set only on the first call and is never reset, so the 5-second window
        // counts from the first check in this handler's lifetime.
        if(startTime < 1L)
            startTime = SystemClock.uptimeMillis();
        sendMessageDelayed(obtainMessage(MESSAGE_CHECK, fragment), 50L);
    }


    @Override
    public final void handleMessage(Message message)
    {
        // 如果已经被添加
        if(fragment.isAdded())
        {
            // 先强转出 Fragment
            Fragment fragment = (Fragment)message.obj;
            // 5 秒内目标尚未就绪则继续等待
            if(SystemClock.uptimeMillis() - startTime < 5000L && (!fragment.isAdded() || fragment.getLoaderManager() == null || fragment.getLoaderManager().hasRunningLoaders() || this.fragment.isResumed() && !fragment.isResumed()))
            {
                scheduleCheck(fragment);
            } else
            if(this.fragment.getFragmentManager().findFragmentById(R.id.content_frame) == fragment)
            {
                this.fragment.getActivity().onBackPressed();
            }
        }
    }
}
