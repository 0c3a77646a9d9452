/*
 * Result listener used by the birthday sender: whenever a result arrives for a sent message, its
 * fragment shows a success toast, whatever the result text says.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.soldalix.mforce.R;

/**
 * 保存个人信息到后台服务器回调.
 */
final class UserInfoSaveCallback implements ResultListener2 {
    final UserInfoFragment fragment;

    UserInfoSaveCallback(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(MessageSender sender, String mid, String result) {
        fragment.showShortToast(R.string.action_successful);
    }
}
