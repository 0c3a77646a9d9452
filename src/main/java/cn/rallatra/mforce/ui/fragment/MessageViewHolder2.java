/*
 * Holds view references for a message row: title, content, container and a number badge. The
 * private constructor prevents construction from outside the class.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

final class MessageViewHolder2 
{
    /**
     * 标题
     */
    protected TextView title;
    
    /**
     * 内容
     */
    protected View contentView;
    
    /**
     * 容器
     */
    protected View containerView;
    
    /**
     * 显示数字
     */
    protected NotifyNumberView notifyNumber;
    
    private MessageViewHolder2()
    {
    	
    }
}
