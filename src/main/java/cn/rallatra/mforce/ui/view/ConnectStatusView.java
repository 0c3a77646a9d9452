/*
 * Shows the core service's connection state as a banner, or hides itself once connected. On attach
 * it registers a ConnectStatusReceiver built with this view and reads the status once;
 * refreshStatus runs the same update from outside the class. Status 2 hides the view. Status 1
 * shows a spinner and a connecting title. Any other value, including the default 0 used when the
 * service is missing or throws, shows an error icon, a title chosen by network availability, and
 * an action button. The button either shuts the core service down or opens ErrorDetail, and
 * detaching unregisters the listener.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.ICoreService;
import cn.rallatra.mforce.ui.ErrorDetail;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

public class ConnectStatusView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for building the ErrorDetail intent and for starting it when no fragment is set.
     */
    private Context context;
    private ProgressBar progressBar;
    private ImageView errorIcon;
    private TextView titleView, subTitleView;
    private Button actionButton;
    /**
     * Created anew on every attach and registered with NetworkUtils2; set back to null after it is
     * unregistered on detach.
     */
    private ConnectStatusReceiver networkListener;
    /**
     * Mirrors the label last put on the action button so onClick can tell the two error actions
     * apart; it stays 0 until the first error state, and any value other than the reconnect label
     * opens the detail screen.
     */
    private int actionTextResId;
    /**
     * Read only by onClick's detail branch.
     */
    private Fragment fragment;

    public ConnectStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConnectStatusView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout into this view itself, so the findViewById lookups below search the
        // inflated children.
        inflate(context, R.layout.connect_status, this);
        progressBar = (ProgressBar) findViewById(R.id.connect_progress);
        // Keeps the spinner out of instance-state saving, so after a restore its visibility is set
        // only by updateStatus.
        progressBar.setSaveEnabled(false);
        errorIcon = (ImageView) findViewById(R.id.error);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        actionButton = (Button) findViewById(R.id.action);
        actionButton.setOnClickListener(this);
    }

    // Refreshes the status from outside this class (not on attach).
    static void refreshStatus(ConnectStatusView view) {
        view.updateStatus(false);
    }

    /**
     * Synchronized on this view; isAttachToWindow only ends up in the warning text.
     */
    private synchronized void updateStatus(boolean isAttachToWindow) {
        // Stays 0 when the service is null or getStatus throws, which leads to the error layout
        // below.
        int connectStatus = 0;
        try {
            ICoreService entry = MForceApp.obtainCoreService();
            if (entry == null) {
                AppLogger.logWarning("ConnectStatusView",
                        String.format(
                                "getConnectStatus error. ServiceEntry is Null. Attach: %s",
                                isAttachToWindow));
            } else {
                connectStatus = entry.getStatus();
            }

        } catch (Exception e) {
            AppLogger.logError("ConnectStatusView", "getConnectStatus error.", e);
        }
        // 2: connected
        if (connectStatus == 2) {
            // Hides the whole banner, not just its children.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // 1: connecting
        if (connectStatus == 1) {
            progressBar.setVisibility(VISIBLE);
            errorIcon.setVisibility(GONE);
            titleView.setText(R.string.connect_status_connecting);
            titleView.setVisibility(VISIBLE);
            subTitleView.setVisibility(GONE);
            actionButton.setVisibility(GONE);
            return;
        }
        progressBar.setVisibility(GONE);
        errorIcon.setVisibility(VISIBLE);
        // For example, status 0 with no network gives the network-broken title and the detail
        // action; with a network it gives the server-error title and the reconnect action.
        boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) {
            titleView.setText(R.string.connect_status_network_broken);
            actionButton.setText(R.string.connect_status_action_detail);
            // Updated together with the button label, because onClick relies on this field to
            // match what the user sees.
            actionTextResId = R.string.connect_status_action_detail;
        } else {
            titleView.setText(R.string.connect_status_server_error);
            actionButton.setText(R.string.connect_status_action_reconnect);
            actionTextResId = R.string.connect_status_action_reconnect;
        }
        // The subtitle is the same in both error cases.
        subTitleView.setText(R.string.connect_status_check_network_config);
        subTitleView.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
    }

    /**
     * Set Fragment of this view, fragment can be null, then references to this view will using Activity.
     */
    public final void setFragment(Fragment f) {
        fragment = f;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered before the first status read, so a network change after attach reaches the
        // receiver.
        networkListener = new ConnectStatusReceiver(this);
        NetworkUtils2.registerNetworkListener(getContext(), networkListener);
        updateStatus(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                // Reconnect calls shutdown on the core service entry; a null entry or an exception
                // is only logged, and the banner is not refreshed here.
                if (actionTextResId == R.string.connect_status_action_reconnect) {
                    try {
                        ICoreService entry = MForceApp.obtainCoreService();
                        if (entry == null) {
                            AppLogger.logWarning("ConnectStatusView",
                                    "reConnect error. ServiceEntry is Null.");
                        } else {
                            entry.shutdown();
                        }
                    } catch (Exception e) {
                        AppLogger.logError("ConnectStatusView", "reConnect error.", e);
                    }

                } else {
                    Intent intent = new Intent(context, ErrorDetail.class);
                    if (fragment != null) {
                        // Starts the activity through the fragment when one was set.
                        fragment.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check skips unregistering when a detach arrives without a matching attach, or
        // when it is repeated.
        if (networkListener != null) {
            NetworkUtils2.unregisterNetworkListener(getContext(), networkListener);
            networkListener = null;
        }
    }
}
