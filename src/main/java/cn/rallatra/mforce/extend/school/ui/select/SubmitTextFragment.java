/*
 * Edits one text value. When server support is on, it submits the text as the name of the first
 * user in a contact record sent to the server. onCreate reads the support flag and the JSON record
 * from the arguments, and onViewCreated adds the submit button and parses the JSON. onClick then
 * sends the update, and onDelayedResult finishes with the saved user's name and id. Without server
 * support, every click goes to the base fragment.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.fragment.BaseFragment;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class SubmitTextFragment extends BaseFragment implements OnClickListener {

    /**
     * Parsed from jsonString in onViewCreated; it stays null when support is off or the string is
     * empty.
     */
    private PimInfoBean submitRequest;
    private boolean supportServer;
    private String jsonString;

    /**
     * Packs all settings into the fragment arguments; this class itself reads only support_server
     * and json_string.
     */
    public static SubmitTextFragment newInstance(String title, String hintText, int emptyToastId,
                                                 String emptyToast, int lines, int maxByteLength, boolean supportServer,
                                                 String jsonString) {
        SubmitTextFragment fragment = new SubmitTextFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", hintText);
        args.putInt("empty_text_toast_res_id", emptyToastId);
        args.putString("empty_text_toast", emptyToast);
        args.putInt("lines", lines);
        args.putInt("maxByteLength", maxByteLength);
        args.putBoolean("support_server", supportServer);
        args.putString("json_string", jsonString);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Missing keys leave the fields at false and null.
            if (arg.containsKey("support_server")) {
                supportServer = arg.getBoolean("support_server", false);
            }
            if (arg.containsKey("json_string")) {
                jsonString = arg.getString("json_string");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (supportServer) {
            UiUtils.setTitleRightButton(view, this).setText(R.string.submit);
            if (!StringUtil.isEmpty(jsonString)) {
                // Gson, with static fields excluded, turns the JSON into the request. The record
                // must hold at least one user, because onClick overwrites the first user's name.
                submitRequest = GsonHolder.getGsonExcludeStatic().fromJson(jsonString, PimInfoBean.class);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (supportServer) {
            switch (v.getId()) {
                case R.id.title_right_btn:
                    if (submitRequest != null) {
                        // The trimmed text, even if empty, replaces the first user's name inside
                        // the parsed request.
                        String text = getEditText().getText().toString().trim();
                        submitRequest.getUsers().get(0).setName(text);

                        SchoolContactManager scm = new SchoolContactManager(getActivity());
                        String userId = UserInfo.getInstance().getUserId();
                        boolean result = scm.requestUpdateContact(userId, submitRequest,
                                new WeakResultCallback(this));
                        // Progress is shown only when the manager reports that the request was
                        // started.
                        if (result) {
                            showProgressMessage((CharSequence) getString(R.string.loading_data));
                        }
                    }
                    // The right button is consumed here even when nothing was sent, so it never
                    // reaches the base handler.
                    return;
                default:
                    break;
            }
        }

        super.onClick(v);

    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // A reply that arrives after the fragment was detached is ignored, so nothing touches the
        // activity then.
        if (!isAdded()) {
            return;
        }

        dismissProgress();

        switch (result.getRequest().getId()) {
            // Success needs status 2 and code 1. The first returned user's name and id go back to
            // the caller as selected_text and selected_id.
            case 1283: {
                if (2 == result.getStatus()) {
                    PimInfoResult d = (PimInfoResult) result.getData();
                    if (null != d && d.getCode() == 1) {
                        PimInfoJson pimInfo = d.getPimInfo();
                        if (null != pimInfo) {
                            List<OrgUser> orgUsers = pimInfo.getUsers();
                            if (null != orgUsers && orgUsers.isEmpty() == false) {
                                OrgUser orgUser = pimInfo.getUsers().get(0);
                                if (null != orgUser) {
                                    Intent data = new Intent();
                                    data.putExtra("selected_text", orgUser.getName());
                                    data.putExtra("selected_id", orgUser.getId());
                                    finishWithResult(data);
                                }
                            }
                        }
                        // A success code with no info or no users returns without finishing and
                        // without reporting an error.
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
