/*
 * Edits a single-line key and a longer value text and returns them to the caller rather than
 * saving them itself. The arguments give the title and the initial texts. onViewCreated binds the
 * two counting edit views and the title-bar buttons, and onActivityCreated fills and limits those
 * fields. The save button calls save, and the delete button opens a confirm dialog whose positive
 * button calls onDeleteConfirmed. Subclasses override isInputValid, save and onDeleteConfirmed to
 * change what these do.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 文本编辑
 * 
 * 
 */
public class MultiTextEditorFragment extends ProgressDialogFragment implements
        View.OnClickListener {

    /**
     * Set in onViewCreated; the text getters below depend on them.
     */
    private CountEditTextView singleEdit;
    private CountEditTextView multiEdit;

    protected Button saveButton;
    protected String title;

    protected Button deleteButton;

    /**
     * Built on the first delete tap and reused after that.
     */
    private AlertDialog confirmDialog;

    public static MultiTextEditorFragment newInstance(String title,
            String single, String multi) {
        MultiTextEditorFragment f = new MultiTextEditorFragment();
        Bundle arg = new Bundle();
        arg.putString("title", title);
        arg.putString("single_text", single);
        arg.putString("multi_text", multi);
        f.setArguments(arg);
        return f;
    }

    /**
     * onActivityCreated calls this to decide whether the delete button is shown; by default, a
     * non-empty initial key shows it.
     */
    protected boolean isInputValid() {
        return !StringUtil.isEmpty(getSingleText());
    }

    protected void save() {
        String key = getSingleText();
        String value = getMultiText();
        // Both texts are trimmed, so whitespace-only input counts as empty. The key is checked
        // first, so at most one toast appears. On success, the key returns as "title" and the
        // value as "text".
        if (key.length() <= 0) {
            showShortToast(R.string.edit_customer_custom_key_error);
        }else if (value.length() <= 0) {
            showShortToast(R.string.edit_customer_custom_value_error);
        } else {
            UiUtil.hideSoftInput(getActivity(), getView());
            Intent data = new Intent();
            data.putExtra("title", key);
            data.putExtra("text", value);
            finishWithResult(data);
        }
    }

    protected void onDeleteConfirmed() {
        UiUtil.hideSoftInput(getActivity(), getView());
        // Finishes with an Intent that carries no extras, unlike save, which sets "title" and
        // "text".
        finishWithResult(new Intent());
    }

    protected final String getSingleText() {
        return singleEdit.getEditText().getText().toString().trim();
    }

    protected final String getMultiText() {
        return multiEdit.getEditText().getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        String single = arg.getString("single_text");
        EditText singleEditText = singleEdit.getEditText();

        // A missing argument becomes empty text instead of null.
        singleEditText.setText(single != null ? single : "");
        singleEditText.setHint(R.string.edit_customer_custom_key_hint);
        singleEditText.setSingleLine();
        singleEdit.setMaxLength(32); //长度设置为32


        String multi = arg.getString("multi_text");
        EditText multiEditText = multiEdit.getEditText();
        multiEditText.setSingleLine(false);
        multiEditText.setText(multi != null ? multi : "");
        multiEditText.setHint(R.string.edit_customer_custom_value_hint);
        multiEditText.setLines(5);
        multiEdit.setMaxLength(400);//长度设置为400


        // Runs after the fields are filled, so the default check sees the initial key.
        if (isInputValid()) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            save();
            break;
        case R.id.info_delete: {
            if (confirmDialog == null) {
                AlertDialog dialog = UiUtils.createDialog(getActivity());
                dialog.setTitle(R.string.tip);
                dialog.setMessage(getString(R.string.user_info_editor_comfirm_delete));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.confirm), new DeleteConfirmListener3(
                                this));
                confirmDialog = dialog;
            }

            // Keeps a second tap from showing the dialog while it is already visible.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null && arg.containsKey("title")) {
            String temp = arg.getString("title");
            // A null title is stored as empty; without a "title" key the field stays null.
            title = temp != null ? temp : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_text_editor, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        singleEdit = (CountEditTextView) v.findViewById(R.id.single_edit);
        multiEdit = (CountEditTextView) v.findViewById(R.id.multi_edit);
        multiEdit.hideClearButton();
        UiUtils.setupTitleLeftBack(v, this).setText(R.string.back);
        saveButton = UiUtils.setTitleRightButton(v, this);
        saveButton.setText(R.string.save);
        // title was set in onCreate, which runs before onViewCreated.
        UiUtils.setTitleTextOf(v, title);

        deleteButton = (Button) v.findViewById(R.id.info_delete);
        deleteButton.setOnClickListener(this);
    }
}
