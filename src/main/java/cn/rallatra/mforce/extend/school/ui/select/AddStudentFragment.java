/*
 * Screen for entering one student's name, class, position and parents, then returning that student
 * as JSON to the caller. Each field row opens another screen with startActivityForResult, and
 * onActivityResult writes the chosen value back into the views and marks the form dirty. Request
 * codes from 200 up are handed to the AddParentsLayout. The save button checks the fields in a
 * fixed order, builds a StudentPersonInfo and passes its JSON under "person_info" to
 * finishWithResult. While the form is dirty, isSelectable shows a discard confirmation, and its
 * button clears the flag and repeats the back press. Adding a parent row scrolls the enclosing
 * ScrollView through ScrollToViewTop, which reads the scrollView and addParentTop fields.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsLayout;
import cn.rallatra.mforce.extend.school.ui.view.AddParentsResult;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.message.ParentInfo;
import cn.rallatra.mforce.logic.message.StudentPersonInfo;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.BooleanChecker;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * One instance listens for both the discard confirmation's button and taps on the title buttons
 * and field rows.
 */
public final class AddStudentFragment extends DualPanelFragment
                                             implements DialogInterface.OnClickListener, View.OnClickListener, BooleanChecker {

    private TextView nameView;
    private LinearLayout classItem;
    private TextView positionText;
    private TextView classText;
    private ImageView classArrow;
    private AddParentsLayout parentsLayout;

    private String className;
    private String classId;
    /**
     * JSON of a student used to prefill the form; when it is null or empty the fields stay blank
     * and only a fresh parent row is added.
     */
    private String studentJson;
    /**
     * Set only when a picker returns RESULT_OK, so typed text is not tracked here; the
     * confirmation's button clears it.
     */
    private boolean dirty;

    /**
     * Kept so onDestroyView can dismiss it if it is still showing.
     */
    private AlertDialog unsavedDialog;

    /**
     * All three values travel in the arguments bundle and are read back in onCreate. A non-empty
     * classId also locks the class row in onViewCreated.
     */
    public static AddStudentFragment newInstance(String classId, String jsonStudentInfo, String className) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("json_string", jsonStudentInfo);
        bundle.putString("class_name", className);

        AddStudentFragment fragment = new AddStudentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the trimmed text, so "  Li " gives "Li". If only whitespace remains, it shows a
     * toast of hintName formatted with name and returns null, and callers stop saving on null.
     */
    private String checkNotEmpty(TextView textView, int hintName, String name) {
        String content = textView.getText().toString().trim();
        if (content.length() > 0) {
            return content;
        }
        showShortToast(getString(hintName, name));
        return null;
    }

    private void refreshParents() {
        parentsLayout.addParentItem();
    }

    /**
     * When the form is dirty, shows the discard dialog with this fragment as its listener and
     * returns true; otherwise returns false and shows nothing.
     */
    @Override
    public boolean isSelectable() {
        if (dirty) {
            unsavedDialog = UiUtils.createConfirmDialog(getActivity(), this);
            unsavedDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing and are passed to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Any accepted result counts as an unsaved change, including a parent edit.
        dirty = true;
        // request codes from 200 upwards belong to the parents layout
        if (requestCode >= 200) {
            parentsLayout.handleActivityResult(requestCode, resultCode, data);
            return;
        }
        // Code 100 is the name editor, 101 the class picker and 102 the position picker, matching
        // the codes used in onClick.
        switch (requestCode) {
            case 100: {
                nameView.setText(data.getStringExtra("text"));
            }
                break;

            case 101: {
                String id = data.getStringExtra("selected_id");
                String name = data.getStringExtra("selected_text");
                // Both the id used when saving and the label shown are replaced.
                classId = id;
                classText.setText(name);
            }
                break;

            case 102: {
                String selectedText = data.getStringExtra("selected_text");
                positionText.setText(selectedText);
            }
                break;

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the flag first means a later isSelectable call returns false instead of opening
        // the dialog again.
        dirty = false;
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_btn: {
                getActivity().onBackPressed();
            }
                break;

            // Checks run in order: name, class, position, then parents. The first failure shows
            // its hint and breaks out without saving.
            case R.id.title_right_btn: {
                String content = checkNotEmpty(nameView, R.string.hint_input_what, getString(R.string.add_student_name));
                if (content == null) {
                    break;
                }
                if (StringUtil.isEmpty(classId)) {
                    showShortToast(getString(R.string.hint_select_what, getString(R.string.add_student_class)));
                    break;
                }
                String selectedText = checkNotEmpty(positionText, R.string.hint_select_what,getString(R.string.add_student_position));
                if (selectedText == null) {
                    break;
                }

                // collectParents reports its own outcome; on failure the save stops here, and this
                // method shows no toast.
                AddParentsResult addParentsResult = parentsLayout.collectParents();
                if (!addParentsResult.getSuccess()) {
                    break;
                }
                StudentPersonInfo studentInfo = new StudentPersonInfo();
                // The class name comes from the visible label. If the label is empty, it falls
                // back to a contact lookup by classId for the current user. The result is used as
                // both class name and group name.
                String name = classText.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    name = Contact.getNameById(getActivity(), classId, UserInfo.getInstance().getUserId());
                }
                studentInfo.setName(content);
                // classId must be a decimal string here, because Long.parseLong throws
                // NumberFormatException otherwise.
                studentInfo.setClassId(Long.parseLong(classId));
                studentInfo.setClassName(name);
                studentInfo.setGroupName(name);
                studentInfo.setPosition(selectedText);

                String accountId = UserManager.getAccountId(getActivity(), UserInfo.getInstance().getUserId());
                // The account id is attached only when the lookup returns a non-empty string.
                if (!StringUtil.isEmpty(accountId)) {
                    studentInfo.setAccountId(Long.parseLong(accountId));
                }

                studentInfo.setParents(addParentsResult.getParents());
                Intent intent = new Intent();
                intent.putExtra("person_info", studentInfo.toJson());
                finishWithResult(intent);

            }
                break;

            case R.id.name_item: {
                // The editor opens with the current name and a hint, and its answer comes back
                // under code 100 in the "text" extra.
                Intent i = SingleTextEditor.newToastIntent(getActivity(),
                        getString(R.string.add_student_name), nameView.getText().toString(),
                        getString(R.string.hint_input_what, getString(R.string.add_student_name)));
                startActivityForResult(i, 100);
            }
                break;

            case R.id.class_item: {
                // The current classId is passed to the class picker.
                Intent i = SelectEntityList.createClassIntent(getActivity(), classId, true);
                startActivityForResult(i, 101);
            }
                break;

            case R.id.position_item: {
                // Positions are listed for the current classId, and the current position text is
                // passed in.
                Intent i = SelectEntityList.createClassPositionIntent(getActivity(), classId, positionText.getText().toString());
                startActivityForResult(i, 102);
            }
                break;

            case R.id.add_parent: {
                // Records the button's top before a parent row is added. The posted
                // ScrollToViewTop later reads the new top and scrolls by the difference: 400
                // before and 520 after scrolls down 120 pixels.
                addParentTop = v.getTop();
                refreshParents();
                v.post(new ScrollToViewTop(this, v));

            }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is set only if its key exists, so a missing key leaves that field null.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("class_id")) {
                classId = args.getString("class_id");
            }
            if (args.containsKey("json_string")) {
                studentJson = args.getString("json_string");
            }
            if (args.containsKey("class_name")) {
                className = args.getString("class_name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_add_student, container, false);
    }

	@Override
	public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (unsavedDialog != null) {
            if (unsavedDialog.isShowing()) {
                unsavedDialog.dismiss();
            }
            unsavedDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.add_student_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setTitleRightButton(view, this).setText(R.string.save);

        classItem = (LinearLayout) view.findViewById(R.id.class_item);
        nameView = (TextView) view.findViewById(R.id.name);
        classText = (TextView) view.findViewById(R.id.clz);
        classArrow = (ImageView) view.findViewById(R.id.clz_item_arrow);
        positionText = (TextView) view.findViewById(R.id.position);
        parentsLayout = (AddParentsLayout) view.findViewById(R.id.parents);
        parentsLayout.setFragment(this);
        parentsLayout.resetRequestCodeBase();
        // The ScrollView is taken as the grandparent of the parents layout. The layout must
        // therefore nest it exactly two levels below a ScrollView, or the cast fails.
        ViewGroup vp = (ViewGroup) parentsLayout.getParent();
        vp = (ViewGroup) vp.getParent();
        scrollView = (ScrollView) vp;
        view.findViewById(R.id.name_item).setOnClickListener(this);
        view.findViewById(R.id.class_item).setOnClickListener(this);
        view.findViewById(R.id.position_item).setOnClickListener(this);
        view.findViewById(R.id.add_parent).setOnClickListener(this);

        // Prefill from JSON. Stored parents are shown through showParents; with none, a row is
        // added through addParentItem, as in the no-JSON branch.
        if (!StringUtil.isEmpty(studentJson)) {
            StudentPersonInfo student = StudentPersonInfo.fromJson(studentJson);
            nameView.setText(student.getName());

            classText.setText(student.getClassName());

            positionText.setText(student.getPosition());

            ArrayList<ParentInfo> parents = student.getParents();
            if (parents != null && !parents.isEmpty()) {
                parentsLayout.showParents(parents, false);
            } else {
                refreshParents();
            }

        } else {
            refreshParents();
        }
        // The class name from the arguments then replaces whatever label the JSON set, and a null
        // one clears the label to an empty string.
        classText.setText(className != null ? className : "");
        // The class row is a picker only when no class id came in. This runs after
        // setOnClickListener, which on Android makes a view clickable, so the later
        // setClickable(false) is what actually disables the row.
        if (StringUtil.isEmpty(classId)) {
            classArrow.setVisibility(View.VISIBLE);
            classItem.setClickable(true);
        } else {
            classArrow.setVisibility(View.GONE);
            classItem.setClickable(false);
        }

    }
    //for scroll to the new parent
    ScrollView scrollView;
    /**
     * scrollView and addParentTop are package-private so ScrollToViewTop can read them.
     * addParentTop holds the add-parent button's top, in pixels, from its last tap.
     */
    int addParentTop;
}
