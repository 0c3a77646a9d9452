/*
 * Shows the SchoolInfo entries under one parent id, read by a SchoolListLoader and split in
 * bindItems into banner images for the list header and rows for a MessageListAdapter. The first
 * finished load, or onActivityCreated when a subclass opts out of loading on create, triggers one
 * server sync through SchoolGradeManager; later syncs come from a ContentChangeObserver whose
 * message reaches handleMessage, or from a child screen reporting a refresh. Search text and a
 * successful result with request id 2304 make the loader load again. onViewCreated must run before
 * onActivityCreated, which needs the list view, ids and arguments it sets, and onDestroy undoes
 * the loader, observer, adapter and banner rotation.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.ApplicationInfo;
import cn.rallatra.mforce.extend.school.data.Action;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.grades.SchoolGradeManager;
import cn.rallatra.mforce.logic.BannerManager;
import cn.rallatra.mforce.logic.MsgInfoManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.BannerImage;
import cn.rallatra.mforce.logic.db.MsgExtra;
import cn.rallatra.mforce.logic.loader.SchoolListLoader;
import cn.rallatra.mforce.logic.message.SchoolInfo;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.ui.AppInfoDetail;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.MsgList;
import cn.rallatra.mforce.ui.ViewWebPage;
import cn.rallatra.mforce.ui.adapter.MessageListAdapter;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.BannerView;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SchoolListFragment extends ProgressDialogFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, SearchBarListener {

    /**
     * Guards the single automatic reload: whichever of onLoadFinished or onActivityCreated sets it
     * first does the reload, and later calls skip it.
     */
    protected boolean initialLoadDone;

    /**
     * Set once the loader returns a non-empty list; after that reload syncs without a blocking
     * progress dialog.
     */
    protected boolean hasData;

    protected String title;

    private SchoolGradeManager schoolLogic;

    /**
     * Read from the can_search argument; when set, the search bar is made visible once bound data
     * is non-empty.
     */
    private boolean canSearch;

    /**
     * Defaults to the empty string in onViewCreated; an empty id makes the observer watch the type
     * URI instead of a parent URI and makes handleMessage ignore changes.
     */
    private String parentId;

    // 用户ID
    private String userId;

    private ListView listView;

    private MessageListAdapter adapter;

    private ContentChangeObserver contentObserver;

    private String searchKeyword;

    /**
     * Package-private so AppActionClickListener can set it; while true, onDelayedResult leaves the
     * progress message showing.
     */
    boolean refreshing;

    private BannerView bannerView;

    /**
     * Kept across view recreation so the same BannerView can be reused; see onViewCreated.
     */
    private View bannerHeader;

    /**
     * Null until the LoaderManager calls onCreateLoader; setSearchKeyword uses that to choose
     * between starting the loader and updating it.
     */
    private SchoolListLoader loader;

    private SearchBarView searchBar;

    /**
     * Limits the empty view to one insertion per instance, decided at the first bind.
     */
    private boolean emptyViewAdded;

    protected boolean fromLogin;

    /**
     * From the visitor_mode argument; in this mode WINDOW rows open the visitor message list
     * without waiting for a result.
     */
    private boolean visitorMode;

    /**
     * Built with this fragment as its callback, so messages from ContentChangeObserver land in
     * handleMessage.
     */
    private Handler handler = new Handler(this);

    public static SchoolListFragment newInstance(String parentId, String title, boolean canSearch) {
        SchoolListFragment fragment = create(parentId, title);
        fragment.getArguments().putBoolean("can_search", canSearch);
        return fragment;
    }

    /**
     * The bundle is used as given; any key onViewCreated reads may be absent, and that field then
     * keeps its default.
     */
    public static SchoolListFragment fromArguments(Bundle bundle) {
        SchoolListFragment fragment = new SchoolListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SchoolListFragment create(String parentId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parentId);
        bundle.putString("title", title);
        // from_login is stored as false, so wrapWithPanel wraps the view and the title gets a back
        // button.
        bundle.putBoolean("from_login", false);
        SchoolListFragment fragment = new SchoolListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSearchTextChanged(String keyword) {
        setSearchKeyword(keyword);
    }

    @Override
    public void onSearchCancel() {
        setSearchKeyword(null);
    }

    /**
     * A keyword change before any loader exists starts it, and onCreateLoader captures the
     * keyword; afterwards the keyword is pushed into the existing loader and onContentChanged
     * makes it load again. A cancel passes null, meaning no filter.
     */
    private void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        if (loader == null) {
            startLoader();
        } else {
            loader.setNodeId(searchKeyword);
            loader.onContentChanged();
        }
    }

    protected static String currentUserName() {
        if (!StringUtil.isEmpty("")) {
            return "";
        }
        String userName = null;
        UserInfo userInfo = UserInfo.getInstance();

        // A user id is returned only when the shared UserInfo holds a non-empty token; without one
        // the result is the empty string, so callers never get null.
        if (userInfo != null && !StringUtil.isEmpty(userInfo.getToken())) {
            userName = userInfo.getUserId();
        }

        if (StringUtil.isEmpty(userName)) {
            userName = "";
        }

        return userName == null ? "" : userName;
    }

    private void startLoader() {
        // Loader id 0 is the only one used; initLoader reuses an existing loader with that id, and
        // onDestroy destroys it.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * The empty view goes into the list's parent with RelativeLayout match_parent params and
     * becomes the list's empty view only when that parent exists.
     */
    protected void addEmptyView(LayoutInflater inflater) {
        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = inflater.inflate(R.layout.empty_item, listView, false);
        if (view != null) {
            view.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            ViewGroup vg = (ViewGroup) listView.getParent();
            if (vg != null) {
                vg.addView(view, relParam);
                listView.setEmptyView(view);
            }
        }
    }

    /**
     * Each entry grouped as BANNER holds a JSON array of ImageInfo in its code and becomes
     * BannerImage objects; every other entry becomes a list row. For example, one BANNER entry
     * with two images plus three plain entries give two banners and three rows. The method is
     * synchronized, so two binds cannot interleave on the adapter and banner view.
     */
    protected synchronized void bindItems(List<? extends SchoolInfo> data) {
        List<SchoolInfo> items = null;
        ArrayList<BannerImage> banners = null;
        if (data != null && !data.isEmpty()) {
            if (canSearch) {
                searchBar.setVisibility(View.VISIBLE);
            }
            Gson gson = null;
            Type type = null;
            for (SchoolInfo item : data) {
                if ("BANNER".equals(item.getGroupName())) {
                    String code = item.getCode();
                    // The type token and Gson instance are fetched at most once per call, and only
                    // when a banner entry is present.
                    if (type == null) {
                        type = new BannerListTypeToken(this).getType();
                    }
                    if (gson == null) {
                        gson = GsonHolder.getGsonExcludeStatic();
                    }
                    LinkedList<ImageInfo> infos = gson.fromJson(code, type);
                    // A banner entry whose JSON parses to null or an empty array adds no images
                    // but is still kept out of the rows.
                    if (infos != null && !infos.isEmpty()) {
                        for (ImageInfo info : infos) {
                            BannerImage b = new BannerImage();
                            b.setImageId(info.getId());
                            File bannerFile = BannerManager.getBannerFile(info.getId());
                            // Status 2 is set when the banner file already exists on disk, 0
                            // otherwise.
                            if (bannerFile != null && bannerFile.exists()) {
                                b.setLocalStatus(2);
                            } else {
                                b.setLocalStatus(0);
                            }
                            if (banners == null) {
                                banners = new ArrayList<BannerImage>();
                            }
                            banners.add(b);
                        }
                    }
                    continue;
                }
                if (items == null) {
                    items = new ArrayList<SchoolInfo>();
                }
                items.add(item);
            }
        }

        // With no banners in this load, the banner view keeps whatever it was given before.
        if (banners != null && !banners.isEmpty()) {
            bannerView.setBanners(banners);
            bannerView.register();
        }
        if (data != null) {
            // The incoming list is emptied after its entries were copied into new lists, so the
            // caller's list is empty afterwards.
            data.clear();
        }
        // items stays null when there were no plain entries, and the adapter receives that null.
        getAdapter().setItemList(items);
        getAdapter().notifyDataSetChanged();
        // 添加空view
        if (!emptyViewAdded) {
            emptyViewAdded = true;
            if (shouldShowEmptyView()) {
                addEmptyView(LayoutInflater.from(getActivity()));
            }
        }
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    protected int getLayoutResId() {
        return R.layout.msg_list;
    }

    @Override
    protected final void wrapWithPanel(View view) {
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.getBoolean("from_login", false)) {
            super.wrapWithPanel(view);
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (isAdded()) {
            // While a submit started by AppActionClickListener is pending, results leave the
            // progress message showing.
            if (!refreshing) {
                dismissProgress();
            }
            Request request = result.getRequest();
            BaseResp baseResp = (BaseResp) result.getData();
            switch (request.getId()) {
                case 2304: {
                    // Failure is reported. On success the answer is stored by now: the list loads
                    // it again (nothing else tells the loader).
                    if (result.getStatus() != 2) {
                        showShortToast(R.string.action_failed);
                    } else if (loader != null) {
                        loader.onContentChanged();
                    }
                    break;
                }
                case 2305: {
                    // This result ends the refreshing state and always dismisses progress; success
                    // needs status 2 and response code 1, and then the screen closes with
                    // refresh_app_list set, the flag onActivityResult reads under request code
                    // 4004.
                    refreshing = false;
                    dismissProgress();
                    if (result.getStatus() == 2
                            && baseResp != null
                            && baseResp.getCode() == 1) {
                        showShortToast(R.string.action_successful);
                        Intent data = new Intent();
                        data.putExtra("refresh_app_list", true);
                        finishWithResult(data);
                    } else {
                        showShortToast(R.string.action_failed);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The clicked view carries its ApplicationInfo as tag; without it, or before onViewCreated has
     * created schoolLogic, nothing happens. Status "1" asks to remove the app and anything else
     * asks to install it, and the same status goes to AppActionClickListener, which inverts it for
     * the request. The cancel button has no listener and only closes the dialog.
     */
    protected void onAppItemAction(View view) {
        ApplicationInfo info = (ApplicationInfo) view.getTag();
        Context context = getActivity();
        WeakResultCallback callback = new WeakResultCallback(this);
        if (info != null && schoolLogic != null) {
            AlertDialog dialog = UiUtils.createDialog(context);
            String id = info.getId();

            final String state = info.getStatus();

            String title = info.getName();
            if ("1".equals(state)) {
                dialog.setTitle(context.getString(R.string.tip));
                dialog.setMessage(String.format(context.getString(R.string.widget_un_install_app_msg), title));
            } else {
                dialog.setTitle(context.getString(R.string.tip));
                dialog.setMessage(String.format(context.getString(R.string.widget_install_app_msg), title));
            }
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new AppActionClickListener(this, state, id, callback));
            dialog.show();
        }
    }

    protected boolean shouldShowEmptyView() {
        return true;
    }

    public void hideKeyboard() {
        // Uses the search bar's window token, so it expects the layout to contain a search bar.
        EditText editText = searchBar.getEditText();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getApplicationWindowToken(),
                                         InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void bindHeaderButtons(View view) {
        // Opened from login, the title gets a login button on the right and no back button.
        if (fromLogin) {
            UiUtils.setTitleTextOf(view, title);
            UiUtils.setTitleRightButton(view, this).setText(R.string.login_action_login);
            return;
        }

        UiUtils.setTitleTextOf(view, title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
    }

    /**
     * Returns whether the sync request was started; its answer comes back through the weak
     * callback.
     */
    protected boolean loadData() {
        return schoolLogic.requestGradeSync(userId, parentId, new WeakResultCallback(this));
    }

    protected MessageListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MessageListAdapter(
                    getActivity(), UserInfo.getInstance().getUserId());
        }
        return adapter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1, posted by ContentChangeObserver, is handled. Without a parent id nothing is
        // checked; otherwise a reload runs only if a MsgExtra of type "2002" exists for this
        // parent and user. Every message is still passed on to the superclass.
        switch (msg.what) {
            case 1:
                if (StringUtil.isEmpty(parentId)) {
                    break;
                }
                String userId = UserInfo.getInstance().getUserId();
                if (MsgExtra.existsByTypeAndParent(getActivity(), "2002", parentId, userId)) {
                    reload();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    protected final void unregisterObserver() {
        // Clearing the field makes a second call do nothing and lets onActivityCreated register a
        // new observer.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    protected boolean isLoaderEnabled() {
        return true;
    }

    protected final void reload() {
        // The blocking dialog appears only when the request started and no data has been shown
        // yet.
        if (loadData() && !hasData) {
            showBlockingProgress(getString(R.string.loading_data));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView comes from onViewCreated, which must have run already.
        listView.setAdapter(getAdapter());
        ItemClickListener listener = new ItemClickListener(this);
        getAdapter().setClickListener(listener);
        // Either the loader starts and its first result triggers the reload, or the reload runs
        // here once.
        if (shouldLoadOnCreate()) {
            startLoader();
        } else {
            if (!initialLoadDone) {
                initialLoadDone = true;
                reload();
            }
        }

        // The observer is registered only while its field is null; with no parent id it watches
        // the message type URI, otherwise the parent's URI.
        if (isLoaderEnabled() && contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler);
            Uri uri = StringUtil.isEmpty(parentId)
                      ? MsgInfoManager.msgTypeUri("2002")
                      : MsgInfoManager.parentUri(parentId);
            getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is handled here; everything else goes to the
        // superclass.
        if (data == null || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4004:
                boolean refresh = data.getBooleanExtra("refresh_app_list", false);
                // Request code 4004 is the one onItemClick uses for message lists and app details;
                // a refresh flag from them reloads this list and is passed on to this fragment's
                // target.
                if (refresh) {
                    reload();
                    Intent intent = new Intent();
                    intent.putExtra("refresh_app_list", refresh);
                    setResultToTarget(intent);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The back button hides the keyboard before leaving; the right button opens Login and then
        // leaves this screen.
        switch (v.getId()) {
            case R.id.title_left_btn:
                hideKeyboard();
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                Intent intent = Login.createIntent(getActivity());
                startActivity(intent);
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader is built with the ids and keyword current at this moment; later keyword
        // changes reach it through setNodeId.
        loader = new SchoolListLoader(getActivity(), userId, parentId, searchKeyword);
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStart restarts rotation, so it is stopped here before the loader, adapter and observer
        // are released.
        if (bannerView != null) {
            bannerView.stopRotation();
        }
        getLoaderManager().destroyLoader(0);
        if (adapter != null) {
            adapter.release();
        }
        unregisterObserver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // header rows are skipped; the list itself maps the raw position past them
        if (parent instanceof ListView
                && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        SchoolInfo entity = (SchoolInfo) parent.getItemAtPosition(position);
        if (entity == null) {
            return;
        }

        // An entity without an Action gets one parsed from its title, if it has one; with neither,
        // the click does nothing.
        Action personInfo = entity.getPersonInfo();
        if (null == personInfo) {
            String title = entity.getTitle();
            if (!StringUtil.isEmpty(title)) {
                personInfo = Action.parse(title);
            }
        }

        if (null != personInfo) {
            String type = personInfo.getType();
            String param = personInfo.getParam();
            String itemTitle = personInfo.getTitle();
            // URL opens the parameter as a web page with long click disabled. WINDOW and
            // WINDOW:id: open a message list and REPLYWIN an app detail screen; both fill a
            // missing parameter with the group id and a missing title with the org id, so a WINDOW
            // action with empty param and title opens the entity's group under its org id.
            if ("URL".equals(type)) {
                Intent intent = ViewWebPage.newIntent(getActivity(), null, param);
                startActivity(ViewWebPage.disableLongClick(intent));
            } else if ("WINDOW".equals(type)
                       || "WINDOW:id:".equals(type)) {
                boolean emptyTitle = StringUtil.isEmpty(itemTitle);
                if (StringUtil.isEmpty(param)) {
                    param = entity.getGroupId();
                }
                if (emptyTitle) {
                    itemTitle = entity.getOrgId();
                }
                // Visitor mode starts the list without asking for a result, so no refresh comes
                // back from it.
                if (visitorMode) {
                    startActivity(MsgList.createVisitorIntent(getActivity(), param, itemTitle, false));
                } else {
                    startActivityForResult(MsgList.createIntent(getActivity(), param, itemTitle), 4004);
                }
            } else if ("REPLYWIN".equals(type)) {
                boolean emptyTitle = StringUtil.isEmpty(itemTitle);
                param = StringUtil.isEmpty(param) ? entity.getGroupId() : param;
                itemTitle = emptyTitle ? entity.getOrgId() : itemTitle;
                Intent intent = AppInfoDetail.createIntent(getActivity(), param, itemTitle);
                startActivityForResult(intent, 4004);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // data is the loader's list, and bindItems empties it after copying.
        List result = (List) data;
        if (result != null && !result.isEmpty()) {
            hasData = true;
        }

        // Only the first finished load starts a sync; later ones just rebind.
        if (!initialLoadDone) {
            initialLoadDone = true;
            reload();
        }
        bindItems(result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rotation restarts each time the fragment starts, and onDestroy stops it.
        if (bannerView != null) {
            bannerView.startRotation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each value is taken only when its key is present, so values from an earlier pass
            // otherwise stay; visitor_mode is reread every time.
            if (bundle.containsKey("parent_id")) {
                parentId = bundle.getString("parent_id");
            }

            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

            if (bundle.containsKey("from_login")) {
                fromLogin = bundle.getBoolean("from_login", false);
            }

            if (bundle.containsKey("can_search")) {
                canSearch = bundle.getBoolean("can_search", false);
            }
            visitorMode = bundle.getBoolean("visitor_mode", false);
        }

        if (StringUtil.isEmpty(parentId)) {
            parentId = "";
        }

        if (StringUtil.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        schoolLogic = new SchoolGradeManager(getActivity());
        // userId is set here, before the loader or a sync can read it.
        userId = currentUserName();

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // The banner header is inflated once per instance and kept when the view is recreated,
        // unless it is still attached to an earlier list.
        if (bannerHeader == null || bannerHeader.getParent() != null) {
            if (bannerView != null) {
                bannerView.stopRotation();
            }
            LayoutInflater inflater = getLayoutInflater(savedInstanceState);
            bannerHeader = inflater.inflate(R.layout.message_center_banner, listView, false);
            if (bannerHeader != null) {
                bannerView = (BannerView) bannerHeader.findViewById(R.id.banner);
                bannerView.setFragment(this);
            }
        }

        // The header is added as not selectable, and onItemClick subtracts the header count to
        // skip it.
        listView.addHeaderView(bannerHeader, null, false);
        searchBar = (SearchBarView) view.findViewById(R.id.search_bar);
        if (searchBar != null) {
            searchBar.setSearchListener(this);
        }

        bindHeaderButtons(view);
    }

}
