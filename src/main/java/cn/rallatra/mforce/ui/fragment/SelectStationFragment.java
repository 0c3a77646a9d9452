/*
 * Works in one of two modes chosen by the "submit" argument. In submit mode, opening an item sends
 * a save request linking the "contact_id" contact to that item, and the screen closes only after
 * request 1537 succeeds. In the other mode, an item either ends the selection at once or opens
 * SelectNodeList one level down, whose OK result is passed straight back. Loader 0 loads areas,
 * and loader 1 searches within the list that loader 0 last produced.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.NodeManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AreaLoader;
import cn.rallatra.mforce.logic.loader.ContactSearchLoader;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钩选地址项, 如果地址项下有下级地址项那么打开下级地址选择.<br>
 * 选择结果通过extra "station_id", "station_name" 返回
 *
 */
public final class SelectStationFragment extends SelectListFragment {

    private List nodes;

    private String appId;

    private String contactId;

    private String relationId;

    private String emptyText;

    private boolean showAllNote = false;

    private boolean submit = false;

    private Contact selectedStation;

    private int flags;

    private String parentContactId2;

    public static SelectStationFragment newInstance(int get_flags,
                                                    boolean select_flags, int select_flags2,
                                                    String title, String appId, String parentContactId,
                                                    boolean submit, String contactId, String relationId,String emptyText) {

        // With an empty parent id the plain select arguments are used; otherwise the parent is
        // stored and later read back as "parent_contact_id". The boolean select_flags is saved as
        // "show_all_note".
        final Bundle args = new Bundle();
        if (StringUtil.isEmpty(parentContactId)) {
            putSelectArgs(args, get_flags, null, select_flags2, null);
        } else {
            putSelectArgsWithParent(args, get_flags, null, select_flags2,
                    null, parentContactId);
        }

        args.putString("extra_title", title);

        args.putString("extra_app_id", appId);

        args.putBoolean("submit", submit);

        args.putBoolean("show_all_note", select_flags);

        args.putString("contact_id", contactId);

        args.putString("relation_id", relationId);

        args.putString("empty_text", emptyText);

        final SelectStationFragment f = new SelectStationFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void startSearch(Loader loader, String value) {
        // Assumes the search loader created for id 1; any other loader type throws
        // ClassCastException here.
        final ContactSearchLoader sl = (ContactSearchLoader) loader;
        sl.setKeyword(value);
    }

    @Override
    protected synchronized void openItem(Contact contact) {
        if (submit) {
            // 提交模式: 直接保存所选地址项
            selectedStation = contact;
            UserInfo info = UserInfo.getInstance();
            String uId = info.getUserId();

            String obj = contact.getContactId();

            NodeManager manager = new NodeManager(getActivity());
            NodeInfoHolder nodeInfoHolder = new NodeInfoHolder();
            NodeInfo nodeInfo = new NodeInfo();
            List<Node> nodes = new ArrayList<Node>();
            List<NodeRelation> nodeRelations = new ArrayList<NodeRelation>();
            NodeRelation relation = new NodeRelation();
            Node node = new Node();
            // Both contactId and the chosen contact's id must be numeric strings, since parseLong
            // throws otherwise. For contactId 12 and a chosen id 40, the request carries node 12
            // with parent 40 and a relation whose bid is 40.
            node.setId(Long.parseLong(contactId));
            long parentId = Long.parseLong(obj);
            node.setParentId(parentId);
            // An empty relationId leaves the relation id unset.
            if (!StringUtil.isEmpty(relationId)) {
                relation.setId(String.valueOf(relationId));
            }
            relation.setBid(String.valueOf(parentId));
            nodeRelations.add(relation);
            nodes.add(node);
            nodeInfo.setNodes(nodes);
            nodeInfo.setNodeRelations(nodeRelations);
            nodeInfoHolder.setNodeInfo(nodeInfo);
            if (manager.saveContact(nodeInfoHolder, uId, new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.submitting_data));
            }
        } else {
            final String areaId = contact.getContactId();
            // With show_all_note set, or when the area has no child nodes for this app and user,
            // the item is returned directly. Otherwise the next level opens under request code 0,
            // carrying the same contact, relation and empty-text values.
            if (showAllNote || ContactNode.countByArea(getActivity(), contact.getContactId(), appId,
                    UserInfo.getInstance().getUserId()) <= 0) {
                Intent data = new Intent();
                data.putExtra("station_id", areaId);
                data.putExtra("station_name", contact.getName());
                finishWithResult(data);
            } else {
                startActivityForResult(SelectNodeList.createIntent(getActivity(), 2, false,
                                contact.getName(), areaId , appId, false,
                                contactId, relationId,emptyText),0
                );
            }
        }

    }

    @Override
    protected void onDelayedResult(Result result) {
        // Progress is dismissed for every result while added. For request 1537, success needs
        // status 2 and a BaseResp with code 1; that path returns early, so no error is shown. Any
        // other outcome of 1537 goes to NetworkUtils2.showError.
        super.onDelayedResult(result);
        if (isAdded()) {
            dismissProgress();
            int id = result.getRequest().getId();
            switch (id) {
                case 1537:
                    if (result.getStatus() == 2) {
                        BaseResp baseResp = (BaseResp) result.getData();
                        if (baseResp != null && baseResp.getCode() == 1) {
                            if (selectedStation != null) {
                                String areaId = selectedStation.getContactId();
                                Intent data = new Intent();
                                data.putExtra("station_id", areaId);
                                data.putExtra("station_name", selectedStation.getName());
                                finishWithResult(data);
                            }
                            return;
                        }

                    }
                    NetworkUtils2.showError(getActivity(), result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected CharSequence getEmptyText() {
        // Without a parent id, the empty message embeds emptyText; with one, a fixed note is shown
        // instead.
        return StringUtil.isEmpty(parentContactId2) ? getString(
                R.string.no_own_area_empty, emptyText) : getText(
                R.string.new_area_no_sub_note);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Non-OK results go to the base class. An OK result for code 0 comes from the next-level
        // SelectNodeList and is forwarded unchanged, so the chosen station travels back through
        // every level.
        if (resultCode != android.app.Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these four values are read here; the app id, title, parent id and both mode flags
        // are read in onViewCreated.
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("contact_id")) {
                contactId = args.getString("contact_id");
            }
            if (args.containsKey("relation_id")) {
                relationId = args.getString("relation_id");
            }
            // flags keeps its default of 0 when "get_flags" is absent. It is passed to
            // AreaLoader.
            if (args.containsKey("get_flags")) {
                flags = args.getInt("get_flags");
            }
            if(args.containsKey("empty_text")){
                emptyText = args.getString("empty_text");
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            // Id 1 needs args carrying "search_keyword" and searches nodes, the list kept from
            // loader 0. Every other id gets an AreaLoader built from appId, flags and
            // parentContactId2.
            case 1:
                return new ContactSearchLoader(getActivity(), nodes,
                        args.getString("search_keyword")
                );
            default:
                return new AreaLoader(getActivity(), appId, UserInfo
                        .getInstance().getUserId(), 3, flags,
                        parentContactId2
                );
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        int id = loader.getId();
        switch (id) {
            case 0:
                // Cached so a later search on loader 1 can work over this list.
                nodes = (List) data;
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read without a null check, so this code expects a fragment built by
        // newInstance. An empty title falls back to the default station title string.
        final Bundle args = getArguments();
        appId = args.getString("extra_app_id");
        final String title = args.getString("extra_title");
        parentContactId2 = args.getString("parent_contact_id");
        showAllNote = args.getBoolean("show_all_note");
        submit = args.getBoolean("submit");

        if (StringUtil.isEmpty(title)) {
            UiUtils.setTextViewRes(view, R.string.select_station_title);
        } else {
            UiUtils.setTitleTextOf(view, title);
        }

    }
}
