/*
 * Button widget whose children stay hidden unless the current user is a company user or the
 * relation lookup for that user succeeds. The check runs once, when the view is first created.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactRelation;

public class AdminToolItem extends ButtonWidget {

    @Override
    protected final View loadView(View contentView,
                                  LayoutInflater inflater,
                                  ViewGroup parent) {
        if (contentView == null) {
            contentView = super.loadView(contentView, inflater, parent);
            // Children start hidden, so a user who passes neither check never sees them.
            setChildVisibility(View.GONE);
            //检测权限和是否有下属
            Context context = contentView.getContext();
            getHost();
            String userId = UserInfo.getInstance().getUserId();
            // The company-user check comes first; the relation lookup is only made when it fails.
            if (UserManager.isCompanyUser(
                    context, userId)) {
                setChildVisibility(View.VISIBLE);
            } else if (ContactRelation.hasRelation(context,
                    userId, userId)) {
                setChildVisibility(View.VISIBLE);
            }
        }

        return contentView;
    }
}
