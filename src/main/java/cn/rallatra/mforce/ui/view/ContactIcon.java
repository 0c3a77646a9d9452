/*
 * Round contact avatar that picks a bundled drawable for type codes 11, 7, 2 and 6. For every
 * other type it shows a person image through ImageDisplay, keyed by a signature, or a default
 * person drawable when the signature is empty.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactIcon extends CircleImageView {

    public ContactIcon(Context context) {
        super(context);
        // Each constructor turns border overlay off, so every way of creating the view gets the
        // same border setting.
        setBorderOverlay(false);
    }

    public ContactIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBorderOverlay(false);
    }

    public ContactIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBorderOverlay(false);
    }

    public void setImageUrl(String url) {
    }

    /**
     * 根据联系人信息设置图标
     */
    public final void setIconByType(int type, String userId, String signature) {
        // Every fixed-icon branch calls ImageDisplay.cancelDisplay on this view before setting its
        // drawable; only the person branch passes the view to displayPerson.
        if (type == 11) {
            ImageDisplay.cancelDisplay(this);
            setImageResource(R.drawable.ic_school_class);
        } else if (type == 7) {
            ImageDisplay.cancelDisplay(this);
            setImageResource(R.drawable.ic_igroup);
        } else if (type == 2 || type == 6) {
            ImageDisplay.cancelDisplay(this);
            setImageResource(R.drawable.ic_group);
        } else {
            // For the signed-in user, the signature stored in UserInfo replaces the one passed in.
            if (StringUtil.equalsNonNull(userId, UserInfo.getInstance().getUserId())) {
                signature = UserInfo.getInstance().getSignature();
            }
            // For example, type 1 with an empty signature shows ic_person; the same call with a
            // non-empty signature goes to displayPerson with it.
            if (StringUtil.isEmpty(signature)) {
                ImageDisplay.cancelDisplay(this);
                setImageResource(R.drawable.ic_person);
            } else {
                ImageDisplay.displayPerson(this, signature, 1);
            }
        }
    }
}
