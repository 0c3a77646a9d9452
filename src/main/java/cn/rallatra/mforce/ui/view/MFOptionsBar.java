/*
 * Extends OptionsBar by looking up the like, reply, share and read views inside the options panel
 * whenever the panel is set, and exposing them through getters. The base class passes the panel in
 * from onFinishInflate. Until then the getters return null and setLikeSelected has no button to
 * act on.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class MFOptionsBar extends OptionsBar {

    private Button likeButton;

    private Button replyButton;
    
    private View shareView;
    
    private Button shareButton;

    private View readView;

    private TextView readText;
    
    public MFOptionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MFOptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFOptionsBar(Context context) {
        super(context);
    }
    
    public final Button getLikeButton() {
        return likeButton;
    }
    
    @Override
    public final void setOptionsView(View optionsView) {
        super.setOptionsView(optionsView);
        likeButton = (Button)optionsView.findViewById(R.id.like);
        replyButton = (Button) optionsView.findViewById(R.id.reply);
        // 设置分享
        shareView = optionsView.findViewById(R.id.share_view);
        shareButton = (Button) optionsView.findViewById(R.id.share);
        // Read count badge: read_view holds the read_text count.
        readView = optionsView.findViewById(R.id.read_view);
        readText = (TextView) optionsView.findViewById(R.id.read_text);
        
    }
    
    /**
     * Changes only the button's selected state; how that looks is left to its drawables.
     */
    public final void setLikeSelected(boolean like) {
        likeButton.setSelected(like);
    }

    public final Button getReplyButton() {
        return replyButton;
    }
    
    public final Button getShareButton() {
        return shareButton;
    }
    
    public final View getShareView() {
        return shareView;
    }

    public final View getBadgeView() {
        return readView;
    }

    public final TextView getCountView() {
        return readText;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
