package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.User;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Name and avatar of a person: a name field and a grid of avatars whose first cell picks a picture
 * of the user's own, the others the default avatars of createDefaultAvatars. The title's right
 * button submits through submitProfile. As the first step of the account initialization it saves
 * the user's name and avatar, marks step 2 and moves on to the choice of apps.
 */
public class PersonalInfoFragment2 extends ProgressDialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * onActivityResult handles this code itself; every other code goes to super.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /** ContactManager.updateContact answers under this id. */
    private static final int REQUEST_UPDATE_CONTACT = 770;
    /** UserManager.setUserAlias answers under this id. */
    private static final int REQUEST_SET_ALIAS = 14;

    private EditText nameEdit;
    private GridView avatarGrid;
    private AvatarGridAdapter avatarAdapter;
    private ArrayList<StatusMessage> avatars;
    /** Index into avatars of the chosen default avatar, or -1. */
    private int selectedAvatar = -1;
    /** A picture of the user's own, when one was picked. */
    private String pickedAvatar;

    public static PersonalInfoFragment2 newInstance(Bundle args) {
        PersonalInfoFragment2 fragment = new PersonalInfoFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 1 (default) hides the title's left buttons, as a first step has nowhere to go back to; 0
     * leaves them to the subclass.
     */
    protected int getTitleBarStyle() {
        return 1;
    }

    /**
     * Columns of the avatar grid; 0 keeps the layout's own.
     */
    protected int getGridColumns() {
        return 4;
    }

    /**
     * Default avatars offered after the "add" cell; the message of each is the key saved as the
     * avatar.
     */
    protected ArrayList<StatusMessage> createDefaultAvatars() {
        // The grown-ups' default avatars (students have their own, see StudentInfoFragment).
        ArrayList<StatusMessage> result = new ArrayList<StatusMessage>();
        result.add(new StatusMessage(R.drawable.def_13_1, "def_13_1"));
        result.add(new StatusMessage(R.drawable.def_13_2, "def_13_2"));
        result.add(new StatusMessage(R.drawable.def_13_3, "def_13_3"));
        result.add(new StatusMessage(R.drawable.def_13_4, "def_13_4"));
        result.add(new StatusMessage(R.drawable.def_13_5, "def_13_5"));
        result.add(new StatusMessage(R.drawable.def_13_6, "def_13_6"));
        result.add(new StatusMessage(R.drawable.def_13_7, "def_13_7"));
        return result;
    }

    /**
     * Name shown when the screen opens: the arguments', else the stored name of the user.
     */
    protected String getCurrentName() {
        Bundle args = getArguments();
        // containsKey is used instead of a null check, so a null name passed in the arguments
        // still wins and no stored name is looked up.
        if (args != null && args.containsKey("name")) {
            return args.getString("name");
        }
        // Without a user id there is nothing to look up, and null is returned.
        User user = getUserId() != null ? User.query(getActivity(), getUserId()) : null;
        return user != null ? user.getName() : null;
    }

    /**
     * Avatar preselected when the screen opens: a default avatar's key or a picture; the
     * arguments', else the user's stored picture (kept as the signature).
     */
    protected String getCurrentAvatar() {
        Bundle args = getArguments();
        // As with the name, a null avatar passed in the arguments still counts.
        if (args != null && args.containsKey("avatar")) {
            return args.getString("avatar");
        }
        User user = getUserId() != null ? User.query(getActivity(), getUserId()) : null;
        return user != null ? user.getSignature() : null;
    }

    /**
     * The person edited: the signed-in user, or the user being initialised (from the arguments).
     */
    protected String getUserId() {
        if (UserInfo.getInstance().getToken() != null) {
            return UserInfo.getInstance().getUserId();
        }
        return AccountInitialization.getUserId(getArguments());
    }

    protected final EditText getNameEdit() {
        return nameEdit;
    }

    protected final String getNameText() {
        // The text is trimmed, so a name of only spaces counts as empty in onClick.
        return nameEdit.getText().toString().trim();
    }

    /**
     * The chosen default avatar's key, else the picked picture, else the avatar the screen opened
     * with.
     */
    protected final String getAvatarUrl() {
        // A default avatar takes priority over a picked picture. The two exclude each other
        // anyway, as choosing one clears the other. The bounds check covers a subclass list
        // shorter than the index.
        if (avatars != null && selectedAvatar >= 0 && selectedAvatar < avatars.size()) {
            return avatars.get(selectedAvatar).getMessage();
        }
        if (!StringUtil.isEmpty(pickedAvatar)) {
            return pickedAvatar;
        }
        // A picture the screen opened with is not among the default keys, so it is sent again
        // unchanged.
        return getCurrentAvatar();
    }

    protected final void dismissKeyboard() {
        if (nameEdit != null) {
            UiUtil.hideSoftInput(getActivity(), nameEdit.getWindowToken());
        }
    }

    /**
     * Right button, after the name was checked.
     */
    protected void submitProfile() {
        dismissKeyboard();
        submitInfo();
    }

    /**
     * Saves name and avatar of the user; the answer arrives in onDelayedResult, which goes on
     * with onInfoSaved.
     */
    protected void submitInfo() {
        String userId = getUserId();
        // Without a user id nothing is sent and no progress dialog shows.
        if (StringUtil.isEmpty(userId)) {
            return;
        }
        ContactManager manager = new ContactManager(getActivity());
        if (manager.updateContact(userId, getAvatarUrl(), getNameText(), null, null,
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        } else {
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded()) {
            return;
        }
        switch (result.getRequest().getId()) {
            case REQUEST_UPDATE_CONTACT:
                // On error code 1 the progress dialog stays open through onInfoSaved. It is closed
                // only by the alias answer or by a failure.
                if (result.getErrorCode() == 1) {
                    // The picture is the user's signature, which getUpdateType asks for.
                    String avatar = getAvatarUrl();
                    if (!StringUtil.isEmpty(avatar)) {
                        User.setSignature(getActivity(), avatar, getUserId());
                        // The in-memory session is updated only when the edited person is the
                        // signed-in user.
                        if (StringUtil.equalsNonNull(getUserId(), UserInfo.getInstance().getUserId())) {
                            UserInfo.getInstance().setSignature(avatar);
                        }
                    }
                    onInfoSaved();
                } else {
                    dismissProgress();
                    showShortToast(R.string.action_failed);
                }
                break;
            case REQUEST_SET_ALIAS:
                dismissProgress();
                if (result.getStatus() == 2) {
                    // This fragment is replaced by the app choice, and the same setup arguments
                    // are passed on.
                    UiUtils.replaceContentFragment(getFragmentManager(),
                            AccountInitBuyAppFragment.newInstance(getArguments()));
                } else {
                    showShortToast(R.string.action_failed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After the save: step 1 done, the account goes on to step 2, the choice of apps.
     */
    protected void onInfoSaved() {
        UserManager userManager = new UserManager(getActivity());
        // The progress dialog opened by submitInfo stays up while the alias request runs. It is
        // closed here only if the request could not be sent.
        if (!userManager.setUserAlias(getUserId(), "2", new WeakResultCallback(this))) {
            dismissProgress();
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personal_info_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.personal_info_title);
        UiUtils.setTitleRightButton(view, this).setText(R.string.next_step);
        // Any non-zero style hides the left buttons.
        if (getTitleBarStyle() != 0) {
            UiUtils.hideTitleLeftButtons(view);
        }
        nameEdit = (EditText) view.findViewById(R.id.name);
        avatarGrid = (GridView) view.findViewById(R.id.avatar_grid);
        int columns = getGridColumns();
        // 0 or less keeps the layout's column count.
        if (columns > 0) {
            avatarGrid.setNumColumns(columns);
        }
        avatarGrid.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String name = getCurrentName();
        // Only an empty field is filled, and the cursor is put after the name.
        if (name != null && nameEdit.length() == 0) {
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.length());
        }
        avatars = createDefaultAvatars();
        String current = getCurrentAvatar();
        // A stored avatar matching a default key preselects that cell. A picture matches none, so
        // selectedAvatar stays -1, and getAvatarUrl still returns it through getCurrentAvatar.
        if (avatars != null && !StringUtil.isEmpty(current)) {
            for (int i = 0; i < avatars.size(); i++) {
                if (current.equals(avatars.get(i).getMessage())) {
                    selectedAvatar = i;
                    break;
                }
            }
        }
        avatarAdapter = new AvatarGridAdapter(getActivity());
        avatarAdapter.setItems(avatars);
        avatarAdapter.setSelected(selectedAvatar);
        avatarGrid.setAdapter(avatarAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // The "add" cell: a picture of the user's own.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        } else {
            // For example, with the default list, position 3 gives index 2, the key "def_13_3".
            selectedAvatar = position - 1;
            pickedAvatar = null;
            avatarAdapter.setSelected(selectedAvatar);
            avatarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                // The uri text is what gets saved as the avatar. Picking a picture clears any
                // default selection.
                pickedAvatar = uri.toString();
                selectedAvatar = -1;
                avatarAdapter.setSelected(-1);
                avatarAdapter.notifyDataSetChanged();
            }
            // The method returns without calling super, whether or not a picture came back.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                dismissKeyboard();
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                // An empty or blank name stops here with a message, so submitProfile is never
                // reached.
                if (getNameText().length() <= 0) {
                    showShortToast(R.string.personal_info_err_empty_name);
                    return;
                }
                submitProfile();
                break;
            default:
                break;
        }
    }
}
