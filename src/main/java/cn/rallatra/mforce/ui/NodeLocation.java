/*
 * Lets the user pick a location and saves it as metadata on a contact node. newIntent carries the
 * contact id, flags for whether separate longitude and latitude entries are also written, and the
 * ids of existing entries; onCreate copies those extras into fields. Tapping the title-bar right
 * button builds a NodeInfoHolder from the inherited locationData and passes it to
 * NodeManager.saveContact with a weak callback to this activity. onResult queues each result on
 * the handler, and handleResult closes the progress dialog and, on success, finishes with
 * RESULT_OK.
 */
package cn.rallatra.mforce.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.NodeMetaData;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class NodeLocation extends cn.rallatra.mforce.ui.BaseLocation implements ResultCallback {

    public static Intent newIntent(Context context, String contactId, String propertyId,
            boolean longitude, boolean latitude, String longitudeId, String latitudeId) {
        return new Intent(context, NodeLocation.class).putExtra("contact_id", contactId)
                .putExtra("property_id", propertyId).putExtra("longitude", longitude)
                .putExtra("latitude", latitude).putExtra("longitude_id", longitudeId)
                .putExtra("latitude_id", latitudeId);
    }

    /**
     * Builds an intent for a known point and address with need_locate set to false; the address
     * and need_locate extras are not read anywhere in this class.
     */
    public static Intent newAddressIntent(Context context, double longitude, double latitude,
            String address) {
        return new Intent(context, NodeLocation.class).putExtra("latitude", latitude)
                .putExtra("longitude", longitude).putExtra("address", address)
                .putExtra("need_locate", false);
    }
    /**
     * Receives the results that onResult posts.
     */
    private final NodeLocationHandler handler = new NodeLocationHandler(this);
    /**
     * When true, onClick also sends a separate o_longitude entry; it comes from the longitude
     * extra and stays false if that extra is absent.
     */
    private boolean longitudeEnabled;
    private boolean latitudeEnabled;
    private ProgressDialog progressDialog;
    /**
     * Contact id as a decimal string; onClick parses it with Long.parseLong, so a non-numeric
     * value throws NumberFormatException there, and a null value blocks saving.
     */
    private String contactId;
    /**
     * Id of the existing o_position entry; when it is empty, the entry is sent without an id, and
     * longitudeId and latitudeId work the same way for their entries.
     */
    private String propertyId;
    private String longitudeId;
    private String latitudeId;

    @Override
    public final void onResult(final Result result) {
        // Posts the result as message 2 with a 500 ms delay instead of handling it on the calling
        // thread.
        handler.sendMessageDelayed(handler.obtainMessage(2, result), 500L);
    }

    @Override
    protected final String getSendButtonText() {
        return getString(R.string.submit);
    }

    protected final void handleResult(final Result result) {
        // Returns early once the activity is finishing, so a late result does not touch a closing
        // screen or call finish a second time.
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only request id 1537 is acted on: error code 1 sets RESULT_OK and finishes, and any
        // other code is shown through NetworkUtils2.showError; other ids only close the dialog.
        switch (result.getRequest().getId()) {
        case 1537:
            if (result.getErrorCode() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                NetworkUtils2.showError(this, result);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.title_right_btn:
            // Saving needs a contact id, location data and a non-empty location name; otherwise
            // the tap does nothing.
            if (contactId != null && locationData != null
                    && !StringUtil.isEmpty(locationData.getName())) {
                NodeManager manager = new NodeManager(this);
                long cid = Long.parseLong(contactId);
                NodeInfoHolder info = new NodeInfoHolder();
                NodeInfo node = new NodeInfo();
                List<NodeMetaData> metas = new ArrayList<NodeMetaData>();

                // The o_position entry is always sent, with latitude, longitude and name
                // serialized to JSON.
                NodeMetaData metaData2 = new NodeMetaData();
                Position position = new Position();
                position.setLatitude(locationData.getLatitude());
                position.setLongitude(locationData.getLongitude());
                position.setName(locationData.getName());
                metaData2.setMetaType("o_position");
                metaData2.setOwnerId(cid);
                metaData2.setObj(position.toJson());
                if (!StringUtil.isEmpty(propertyId)) {
                    metaData2.setId(Long.parseLong(propertyId));
                }
                metas.add(metaData2);

                // Example: with longitude enabled and latitude disabled, metas holds two entries,
                // o_position then o_longitude, both owned by cid.
                if (longitudeEnabled) {
                    metaData2 = new NodeMetaData();
                    metaData2.setMetaType("o_longitude");
                    metaData2.setOwnerId(cid);
                    metaData2.setObj(locationData.getLongitude());
                    if (!StringUtil.isEmpty(longitudeId)) {
                        metaData2.setId(Long.parseLong(longitudeId));
                    }
                    metas.add(metaData2);
                }
                if (latitudeEnabled) {
                    metaData2 = new NodeMetaData();
                    metaData2.setMetaType("o_latitude");
                    metaData2.setOwnerId(cid);
                    metaData2.setObj(locationData.getLatitude());
                    if (!StringUtil.isEmpty(latitudeId)) {
                        metaData2.setId(Long.parseLong(latitudeId));
                    }
                    metas.add(metaData2);
                }
                node.setNodeMetaDatas(metas);
                info.setNodeInfo(node);

                // The progress dialog appears only when saveContact returns true; a false return
                // leaves the screen unchanged.
                if (manager.saveContact(info, UserInfo.getInstance().getUserId(),
                        new WeakResultCallback(this))) {
                    showProgress(getString(R.string.submitting_data));
                }
            }
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each field is set only when its extra exists, so absent extras keep their defaults of
        // null or false.
        if (intent != null) {
            if (intent.hasExtra("contact_id")) {
                contactId = intent.getStringExtra("contact_id");
            }
            if (intent.hasExtra("property_id")) {
                propertyId = intent.getStringExtra("property_id");
            }
            if (intent.hasExtra("longitude")) {
                longitudeEnabled = intent.getBooleanExtra("longitude", false);
            }
            if (intent.hasExtra("latitude")) {
                latitudeEnabled = intent.getBooleanExtra("latitude", false);
            }
            if (intent.hasExtra("longitude_id")) {
                longitudeId = intent.getStringExtra("longitude_id");
            }
            if (intent.hasExtra("latitude_id")) {
                latitudeId = intent.getStringExtra("latitude_id");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A showing dialog is dismissed before the activity goes away so its window is not leaked,
        // and the reference is then dropped.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Creates the dialog once and reuses it, changing only the message; the method is synchronized
     * so two concurrent callers cannot create two dialogs.
     */
    private synchronized void showProgress(final CharSequence msg) {
        if (progressDialog == null) {
            progressDialog = UiUtils.createProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        UiUtil.lockDialog(progressDialog);
        progressDialog.show();
    }
}
