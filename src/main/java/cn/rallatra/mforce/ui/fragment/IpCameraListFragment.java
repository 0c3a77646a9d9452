/*
 * Shows the user's IP cameras as a list and manages the camera server connection behind it. On
 * activity creation it either warns about an unsupported OS, asks before using a mobile network,
 * or creates the message handler and requests account info. The account result comes back through
 * onResult and is posted to the handler. CameraListMessageCallback then starts a background task
 * that connects, fetches devices and posts the node list back. The package-access fields are the
 * state shared with those helper classes, which read and write them directly, and onDestroyView
 * releases the receiver, dialogs and connection.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.ChannelNode;
import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.ui.IPCameraPlay;
import cn.rallatra.mforce.ui.base.ToastFragment;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.android.framework.util.UiUtil;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class IpCameraListFragment extends WindowFragment
        implements AdapterView.OnItemClickListener, ResultCallback {

    // Handler message types
    static final int MSG_NODE_LIST = 0;

    /**
     * Posted by onResult with the account Result as obj.
     */
    static final int MSG_ACCOUNT_INFO = 1;

    /**
     * Posted by the load task with the error code in arg1 and the detail in arg2.
     */
    static final int MSG_RPC_FAILED = 2;

    private ListView listView;

    /**
     * Created on the direct loading path or by the reconnect button. It stays null while the
     * OS-version or mobile-network dialog is the only thing shown.
     */
    Handler handler;

    private ProgressDialog progressDialog;

    private AlertDialog osVersionDialog;

    private AlertDialog mobileNetworkDialog;

    /**
     * Inflated from a ViewStub the first time the reload prompt is shown.
     */
    private View reloadView;

    /**
     * Assigned together with reloadView, so it is null until the reload prompt has been shown
     * once.
     */
    TextView reloadText;

    /**
     * Assigned by findEmptyText and null before its first call.
     */
    TextView emptyText;

    CameraListAdapter adapter;

    private BroadcastReceiver captureReceiver;

    private ArrayList<ChannelNode> cameras;

    /**
     * Server node id written by the load task after a successful connect. It is used to open the
     * player and to disconnect on teardown.
     */
    int nodeId;

    /**
     * Written from the load thread with the camera library's init result.
     */
    boolean nodeReady;

    /**
     * True from a successful connect until a failed device list. It decides whether teardown
     * disconnects and uninitialises, or only uninitialises.
     */
    boolean nodeConnected;

    /**
     * Set by CaptureSavedReceiver and consumed in onResume.
     */
    boolean refreshPending;

    @Override
    public void onClick(View clicked)
    {
        switch (clicked.getId()) {
            // Tapping the reload prompt hides it and starts the whole account request again.
            case R.id.reload_item: {
                showReload(false);
                requestNodeList();
                break;
            }
            default:
                super.onClick(clicked);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ipcamera_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.home);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    void showReload(boolean show)
    {
        // Hiding never inflates the stub. Showing inflates it once and afterwards only toggles
        // visibility.
        if (!show) {
            if (reloadView != null) {
                reloadView.setVisibility(View.GONE);
            }
            return;
        }
        
        if (reloadView == null) {
            ViewStub vs = (ViewStub) getView().findViewById(R.id.reload);
            reloadView = vs.inflate();
            if (reloadView != null) {
                reloadView.setOnClickListener(this);
                reloadText = (TextView) reloadView.findViewById(R.id.reload_text);
            }
        }
        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps in a new node list on the handler's thread. The first call creates the adapter for the
     * current user id; later calls reuse it and notify it. A null or empty list sets the
     * empty-view text. The previous list is cleared only when it is a different object, so passing
     * the same list again keeps its contents.
     */
    synchronized void updateCameras(ArrayList<ChannelNode> list)
    {
        ArrayList<ChannelNode> old = this.cameras;
        this.cameras = list;
        if (adapter == null) {
            adapter = new CameraListAdapter(getActivity(),
                    UserInfo.getInstance().getUserId());
            adapter.setCameras(list);
            listView.setAdapter(adapter);
        } else {
            adapter.setCameras(list);
            adapter.notifyDataSetChanged();
        }
        
        if (list == null || list.isEmpty()) {
            findEmptyText();
            emptyText.setText(R.string.empty_list);
        }
        
        if (old != null && this.cameras != old) {
            old.clear();
        }
    }

    public static IpCameraListFragment newInstance()
    {
        IpCameraListFragment instance = new IpCameraListFragment();
        return instance;
    }

    /**
     * Runs on the load thread. When an external files root exists, it fills each node's extra with
     * the file URI of its saved capture. Any exception in that lookup is caught so sorting still
     * happens. The same list instance is returned, and a null or empty list comes back unchanged.
     */
    static ArrayList<ChannelNode> prepareCameras(ArrayList<ChannelNode> cameras)
    {
        if (cameras != null && !cameras.isEmpty()) {
            try {
                if(MForceApp.getExternalFilesRoot() != null) {
                    String account = UserInfo.getInstance().getUserId();
                    for (ChannelNode cam : cameras) {
                        int camId = cam.getId();
                        File captureFile = IpCamManager.getCaptureFile(account, cam.getName(), false);
                        if (captureFile != null && captureFile.exists()) {
                            String path = captureFile.getPath();
                            path = ImageDisplay.toFileUri(path);
                            cam.setExtra(path);
                        }
                    }
                }
            } catch (Exception e) {
            }
            
            // Collections.sort is stable, so nodes keep their server order within the online group
            // and within the offline group.
            Collections.sort(cameras, new OnlineFirstComparator());
        }
        return cameras;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The stored app record for the current user under id "1132" supplies the title text when
        // it has a name.
        AppRecord app = AppRecord.load(getActivity(), "1132", UserInfo.getInstance().getUserId());
        if (app != null) {
            String name = app.getName();
            if (name != null) {
                UiUtils.setTitleTextOf(getView(), name);
            }
        }
        
        // Exactly one branch runs. Below FROYO only the warning is shown and nothing loads. On a
        // mobile network, loading waits for the OK button. Otherwise loading starts at once, and
        // only this branch registers the capture receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            String msg = getString(R.string.ipcamera_list_os_version_unsupported);
            osVersionDialog = UiUtils.createDialog(getActivity());
            osVersionDialog.setTitle(R.string.tip);
            osVersionDialog.setMessage(msg);
            osVersionDialog.setCanceledOnTouchOutside(false);
            osVersionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener)null);
            osVersionDialog.show();
        } else if (NetworkUtils2.isMobileNetwork(getActivity())) {
            mobileNetworkDialog = UiUtils.createDialog(getActivity());
            UiUtil.lockDialog(mobileNetworkDialog);
            mobileNetworkDialog.setTitle(R.string.tip);
            mobileNetworkDialog.setMessage(getString(R.string.ipcamera_list_mobile_network_notify));
            mobileNetworkDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), 
                    new ReconnectClickListener(this));
            mobileNetworkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), 
                    new CancelClickListener(this));
            mobileNetworkDialog.show();
        } else {
            handler = new Handler(new CameraListMessageCallback(this));
            requestNodeList();
            if (captureReceiver == null) {
                captureReceiver = new CaptureSavedReceiver(this);
                IntentFilter filter = new IntentFilter("cn.soldalix.mforce.action.CAMERA_CAPTURE_IMAGE_SAVED");
                LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(captureReceiver, filter);
            }
        }
    }
    
    /**
     * The progress dialog is created once and reused, and it is shown only when requestAccountInfo
     * reports that the request started. If the request did not start, neither the dialog nor the
     * reload prompt appears.
     */
    final void requestNodeList()
    {
        IpCamManager acc = new IpCamManager(getActivity());
        boolean started = acc.requestAccountInfo(
                UserInfo.getInstance().getUserId(), new WeakResultCallback(this));
        if (started) {
            String loading = getString(R.string.ipcamera_list_getting_node_list);
            if (progressDialog == null) {
                progressDialog = UiUtils.createProgressDialog(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(loading);
            progressDialog.show();
        }
    }
    
    /**
     * Installs the list's empty view on the first call; later calls keep the existing emptyText.
     */
    final void findEmptyText()
    {
        if (listView.getEmptyView() == null) {
            View emptyView = UiUtils.setEmptyItemView(listView, getView());
            emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        }
    }

    @Override
    public void onResult(Result result)
    {
        if (isAdded()) {
            Message msg = handler.obtainMessage(MSG_ACCOUNT_INFO, result);
            msg.sendToTarget();
        }
    }

    protected final void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (captureReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(captureReceiver);
            captureReceiver = null;
        }
        if (osVersionDialog != null) {
            if (osVersionDialog.isShowing()) {
                osVersionDialog.dismiss();
            }
            osVersionDialog = null;
        }
        if (mobileNetworkDialog != null) {
            if (mobileNetworkDialog.isShowing()) {
                mobileNetworkDialog.dismiss();
            }
            mobileNetworkDialog = null;
        }
        // A connected node is disconnected and the library uninitialised on a new thread. If init
        // succeeded but no connection stands, only uninit runs, here on the calling thread.
        if (nodeConnected) {
            new Thread(new ReleaseNodeTask(nodeId)).start();
        } else if (nodeReady) {
            IpCamManager.uninit();
        }
        // The adapter holds this same list, so clearing it also empties the adapter's data.
        if (cameras != null) {
            cameras.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj == null) {
            return;
        }
        
        ChannelNode cam = (ChannelNode) obj;
        // Offline nodes only get a toast. Online ones open the player with the server node id and
        // the camera's id, type and name.
        if (!cam.isOnline()) {
            ((ToastFragment)this).showShortToast(R.string.ipcamera_list_err_status_offline);
            return;
        }
        int cameraId = cam.getId();
        int type = cam.getType();
        String name = cam.getName();
        Intent intent = IPCameraPlay.createIntent(getActivity(), nodeId, cameraId, type, name);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting so a second resume does not post again, and the
        // adapter refresh is deferred to a handler post.
        if (refreshPending) {
            refreshPending = false;
            handler.post(new NotifyAdapterRunnable(this));
        }
    }
    
}
