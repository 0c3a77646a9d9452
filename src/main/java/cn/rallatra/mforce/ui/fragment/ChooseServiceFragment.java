/*
 * Shows a list of experience packages and logs in with the one the user taps. Packages come from a
 * local cache when the arguments allow it; otherwise they come from a request whose result arrives
 * in onDelayedResult. A failed request reveals a reload view, and tapping it runs loadData again.
 * Tapping a row checks it and calls experienceLogin; onLoginSuccess then opens the index screen,
 * or onLoginFailed unchecks the row. The arguments may also name a user whose stored data is
 * cleared on the first resume.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.data.Result;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.DemoItem;
import cn.rallatra.mforce.logic.transport.data.DemoResponse;
import cn.rallatra.mforce.ui.Index;
import cn.rallatra.mforce.ui.Register;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * Title bar wiring: the left button goes back and the right button opens registration.
 */
@Deprecated
public final class ChooseServiceFragment extends
        LoginBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * User id read from the arguments in onCreate. onResume clears that user's stored data and
     * nulls the field first, so the clearing happens once.
     */
    private String clearUserId;

    private ListView listView;

    private View reloadView;

    private ServicePkgAdapter<DemoItem> adapter;
    /**
     * List position checked by the last tap, or -1 when none; onLoginFailed uses it to uncheck
     * that row.
     */
    private int checkedPosition = -1;

    /**
     * Set by the first onStart, so the network check runs once per fragment instance rather than
     * on every restart.
     */
    private boolean started;

    /**
     * Creates the fragment without arguments, so neither the cache option nor user clearing
     * applies.
     */
    public static ChooseServiceFragment registerBindReceiver() {

        final ChooseServiceFragment fragment = new ChooseServiceFragment();
        return fragment;
    }

    /**
     * Each call builds a new adapter holding the given data. Null or empty data leaves whatever
     * the list already shows.
     */
    private void showServices(List<DemoItem> data) {

        if (data != null && !data.isEmpty()) {

            adapter = new ServicePkgAdapter<DemoItem>(getActivity());
            adapter.setItems(data);
            listView.setAdapter(adapter);

        }
    }

    private void loadData() {

        final FragmentActivity context = getActivity();

        final Bundle args = this.getArguments();
        // With dont_request_if_cached set, a non-empty cache is shown and no request is made. An
        // empty or missing cache falls through to the request below.
        if (args != null && args.getBoolean("dont_request_if_cached", false)) {

            List<DemoItem> pkgs = UserManager.loadExperiencePackages(context);

            if (pkgs != null && !pkgs.isEmpty()) {
                showServices(pkgs);
                return;
            }

        }

        final WeakResultCallback svc = new WeakResultCallback(this);

        UserManager manager = new UserManager(context);
        // The loading message appears only when requestExperiencePackages returns true;
        // onDelayedResult dismisses it.
        if (manager.requestExperiencePackages(svc)) {
            final String msg = getString(R.string.loading_data);
            showProgressMessage(msg);
        }
    }

    @Override
    protected final void onLoginSuccess(Intent data) {
        Intent newIntent = Index.makeAltIntent(this.getActivity());
        startActivity(newIntent);
        closeSelf();
    }

    @Override
    protected final void onLoginFailed(Intent data) {
        super.onLoginFailed(data);

        // Clears the check placed by onItemClick, so a failed login leaves no row marked.
        if (checkedPosition != -1) {
            listView.setItemChecked(checkedPosition, false);
        }
    }

    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);

        // The result can arrive after the fragment is detached; getView and getString below need
        // it attached.
        if (!isAdded()) {
            return;
        }

        boolean failed = false;
        dismissProgress();
        DemoResponse data = null;

        switch (result.getRequest().getId()) {

        // experience package list request
        case 10:

            // status 2: request completed
            if (2 == result.getStatus()) {
                data = (DemoResponse) result.getData();
                // Success needs both status 2 and response code 1. Anything else, including a null
                // payload, takes the failure path.
                if (data != null && 1 == data.getCode()) {
                    showServices(data.getDemos());
                } else {
                    failed = true;
                }
            } else {
                failed = true;
            }

            if (failed) {

                // The reload stub is inflated only on the first failure. Later failures just make
                // the kept view visible again.
                if (reloadView == null) {
                    ViewStub stub = (ViewStub) getView().findViewById(
                            R.id.reload);
                    reloadView = stub.inflate();
                    if (reloadView != null) {
                        reloadView.setOnClickListener(this);
                    }
                }
                if (reloadView != null) {
                    reloadView.setVisibility(View.VISIBLE);
                }

                String msg = getString(R.string.load_data_failed);

                // A non-empty message from the response replaces the generic failure text.
                if (data != null) {
                    String s = data.getMsg();
                    if (!StringUtil.isEmpty(s)) {
                        msg = s;
                    }
                }
                showShortToast(msg);
            }
            
            break;
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_left_btn:
            this.getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:
            startActivity(Register.newIntent(this.getActivity()));
            break;

        case R.id.reload_item:
            // Hides the reload view before retrying; a new failure shows it again.
            if (reloadView != null) {
                reloadView.setVisibility(View.GONE);
            }

            loadData();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            clearUserId = args.getString("clear_user_id");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_choose_service_pkg,
                container, false);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        // The position counts the tip header at 0. getItemAtPosition resolves it through the
        // list's wrapping adapter, so position 1 yields the first package.
        DemoItem pkg = (DemoItem) parent.getItemAtPosition(position);
        if (pkg != null) {

            final long demoId = pkg.getId();
            long time = System.currentTimeMillis();
            final String timeStamp = String.valueOf(time);
            listView.setItemChecked(position, true);
            checkedPosition = position;
            // The timestamp keeps the first 11 digits of the millisecond clock. For a 13-digit
            // value this is the time in units of 100 ms, e.g. 1234567890123 becomes 12345678901.
            experienceLogin("", timeStamp.substring(0, 11), "", demoId);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        if (clearUserId != null) {
            final String id = clearUserId;
            clearUserId = null;
            UserManager.clearUserData(getActivity(), id);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (!started) {
            started = true;
            NetworkUtils2.checkNetwork(this.getActivity());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.experience_title);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        Button rightButton = UiUtils.setTitleRightButton(view, this);
        rightButton.setText(R.string.register_title);

        listView = (ListView) view.findViewById(R.id.list);
        // Single choice mode lets setItemChecked mark one package row at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        View tip = view.findViewById(R.id.tip);

        // A view placed in a ListView needs AbsListView layout params; the height comes from the
        // warn_height dimension.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources()
                        .getDimensionPixelSize(R.dimen.warn_height));
        tip.setLayoutParams(lp);

        ViewGroup p = (ViewGroup) tip.getParent();
        // The tip must leave its layout parent first, because a view can have only one parent and
        // addHeaderView would otherwise throw.
        p.removeView(tip);
        // Added as a non-selectable header, so taps on it are not delivered to onItemClick.
        listView.addHeaderView(tip, null, false);

        TextView tipText = (TextView) view.findViewById(R.id.tip);
        tipText.setText(R.string.experience_header_title);

        listView.setOnItemClickListener(this);

    }

}
