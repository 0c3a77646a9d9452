/*
 * Creates a new contact from one line of typed text. submit checks the trimmed text, builds a save
 * request holding a single user, and sends it. onDelayedResult then finishes with the typed text
 * and the new contact's id. The trimmed text is kept in a field between the two calls so the
 * result handler can return it.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.fragment.BaseFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class SubmitTextInputFragment extends BaseFragment {
    /**
     * Set by submit and returned by onDelayedResult as the text extra.
     */
    private String text;

    public static SubmitTextInputFragment newInstance(String title, String sourceText,
                                                 String hintText, int toast) {
        SubmitTextInputFragment fragment = new SubmitTextInputFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", sourceText);
        args.putString("hint_text", hintText);
        args.putInt("empty_text_toast_res_id", toast);
        // A maxByteLength of 64 is fixed for every instance.
        args.putInt("maxByteLength", 64);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void submit() {
        text = getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            // Empty or whitespace-only input is not sent; checkEmpty handles it instead.
            checkEmpty();
        } else {
            SchoolContactManager scm = new SchoolContactManager(getActivity());
            String userId = UserInfo.getInstance().getUserId();

            PimInfoBean bean = new PimInfoBean();

            // The account id must be numeric, because Long.parseLong throws NumberFormatException
            // on null or non-numeric text, and submit does not catch it.
            String accountId = UserManager.getUserAccount(getActivity(),
                    UserInfo.getInstance().getUserId());
            List<OrgUser> infoList = new ArrayList();

            OrgUser user = new OrgUser();
            user.setName(text);
            user.setOwnerId(Long.parseLong(accountId));
            user.setCreatorId(Long.parseLong(accountId));
            String t = String.valueOf(10);
            user.setType(t);
            user.setStatus("1");

            infoList.add(user);
            bean.setUsers(infoList);

            boolean result = scm.requestSaveContact(userId, bean, new WeakResultCallback(this));

            // Progress is shown only when the manager reports that the request was started.
            if (result) {
                showProgressMessage((CharSequence) getString(R.string.submitting_data));
            }
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        // A reply that arrives after the fragment was detached is ignored.
        if (!isAdded()) {
            return;
        }

        dismissProgress();

        switch (result.getRequest().getId()) {

            case 1282: {
                // Success needs status 2 and code 1. The first returned user's id goes back as
                // contact_id, together with the text submitted earlier.
                if (2 == result.getStatus()) {
                    PimInfoResult d = (PimInfoResult) result.getData();
                    if (null != d && d.getCode() == 1) {
                        PimInfoJson pimInfo = d.getPimInfo();
                        if (null != pimInfo) {
                            OrgUser org = pimInfo.getUsers().get(0);
                            if (null != org) {
                                Intent data = new Intent();
                                data.putExtra("text", text);
                                data.putExtra("contact_id", org.getId());
                                finishWithResult(data);
                            }
                        }
                        return;
                    }
                }
                // Any other status or code goes to the shared error handler.
                NetworkUtils2.handleError(getActivity(), result);
                return;
            }

            default:
                break;

        }
    }
}
