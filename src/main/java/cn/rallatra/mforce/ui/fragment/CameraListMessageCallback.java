/*
 * Runs on the fragment's handler and turns background results into UI changes. An account-info
 * result leads to one of three outcomes: the open-service tip, the reload prompt, or, when a host,
 * port, user and password can all be derived, a LoadCameraListTask started on a new thread. That
 * task later posts a node-list or RPC-failure message back to this same callback. Node lists go to
 * updateCameras, and failures show the reload prompt with the two numbers carried in the message
 * arguments.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.rallatra.data.Result;
import cn.rallatra.android.framework.util.CodecUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AccountRequestParam;
import cn.rallatra.mforce.logic.ChannelNode;
import cn.rallatra.mforce.logic.transport.data.AccountInfo;
import cn.rallatra.mforce.logic.transport.data.AccountResponse;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

final class CameraListMessageCallback implements Handler.Callback {

    final IpCameraListFragment fragment;

    CameraListMessageCallback(IpCameraListFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("rawtypes")
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached are ignored, because every branch
        // below touches its views or resources.
        if (!fragment.isAdded()) {
            return false;
        }
        
        switch (msg.what) {
            case IpCameraListFragment.MSG_ACCOUNT_INFO: {
                Result result = (Result) msg.obj;
                // Only a result with status 2 and a response code of 1 is examined further. Any
                // other status, a null response or another code falls through to the reload prompt
                // at the bottom.
                if (result.getStatus() == 2) {
                    AccountResponse accountResp = (AccountResponse) result.getData();
                    if (accountResp != null && accountResp.getCode() == 1) {
                        AccountInfo accountObj = accountResp.getAccountInfo();
                        // A missing account record is not treated as an error; the list's empty
                        // view shows the open tip instead.
                        if (accountObj == null) {
                            fragment.dismissProgress();
                            fragment.findEmptyText();
                            if (fragment.emptyText != null) {
                                fragment.emptyText.setText(R.string.ipcamera_list_open_tip);
                            }
                            return true;
                        }
                            
                        String name = accountObj.getUserName();
                        String pass = accountObj.getPassWord();
                        // The tip also appears when both stored credentials are empty. If only one
                        // is empty, the checks further down fail and the reload prompt appears
                        // instead.
                        if (StringUtil.isEmpty(name) && StringUtil.isEmpty(pass)) {
                            fragment.dismissProgress();
                            fragment.findEmptyText();
                            if (fragment.emptyText != null) {
                                fragment.emptyText.setText(R.string.ipcamera_list_open_tip);
                            }
                            return true;
                        }
                        
                        String host = accountObj.getServerInfo();
                        int port = accountObj.getPort();
                        // The original request parameters supply the user id that the password
                        // prefix check below compares against.
                        AccountRequestParam param = (AccountRequestParam) result.getRequest().getData();
                        
                        String user = null;
                        if (!TextUtils.isEmpty(name)) {
                            user = new String(CodecUtil.decode(name));
                        }
                        
                        // the decoded password is prefixed with "<userId>:"
                        String pwd = null;
                        if (!TextUtils.isEmpty(pass)) {
                            pwd = new String(CodecUtil.decode(pass));
                            // For user id 42, a decoded value of "42:secret" yields "secret". Any
                            // other prefix sets the password to null, which sends the flow to the
                            // reload prompt.
                            String prefix = param.getUserId() + ":";
                            if (pwd.startsWith(prefix)) {
                                pwd = pwd.substring(prefix.length());
                            } else {
                                pwd = null;
                            }
                        }
                        
                        // All four values must be present and the port positive. Returning here
                        // leaves the progress dialog up until the task posts its outcome.
                        if (!StringUtil.isEmpty(host) && port > 0
                                && !StringUtil.isEmpty(user) && !StringUtil.isEmpty(pwd)) {
                            new Thread(new LoadCameraListTask(fragment, host.trim(), port,
                                    user, pwd)).start();
                            return true;
                        }
                    }
                }
                // Every incomplete or rejected account result ends here, with the fixed numbers 1
                // and 0 as the reload text's format arguments.
                fragment.dismissProgress();
                fragment.showReload(true);
                if (fragment.reloadText != null) {
                    fragment.reloadText.setText(fragment.getString(R.string.ipcamera_list_reload_text,
                            1, 0));
                }
                return true;
            }
            case IpCameraListFragment.MSG_NODE_LIST: {
                fragment.dismissProgress();
                // The list arrives from LoadCameraListTask already passed through prepareCameras.
                fragment.updateCameras((ArrayList<ChannelNode>) msg.obj);
                return true;
            }
            case IpCameraListFragment.MSG_RPC_FAILED: {
                fragment.dismissProgress();
                fragment.showReload(true);
                if (fragment.reloadText != null) {
                    // arg1 carries the error code and arg2 the detail value of the failed connect
                    // or device-list call.
                    fragment.reloadText.setText(fragment.getString(R.string.ipcamera_list_get_node_list_failed,
                            msg.arg1, msg.arg2));
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
