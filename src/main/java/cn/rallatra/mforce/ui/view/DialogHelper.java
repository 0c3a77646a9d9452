/*
 * Builds and refreshes option dialogs in two forms: an AlertDialog list through
 * ArrayOptionsBuilder, or a full-width, bottom-anchored OptionsDialog with a ListView,
 * OptionsAdapter and cancel footer. create wires the widgets and listeners into the returned
 * builder. Callers then add items and call update, which builds the AlertDialog on its first call
 * or pushes changed items into the adapter.
 */
package cn.rallatra.mforce.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * InflateParams is suppressed because the sheet layout is inflated with no parent before it
 * becomes the dialog's content.
 */
@SuppressLint("InflateParams")
public final class DialogHelper {

    /**
     * Inflates the normal or the cancel row by the flag and gives it AbsListView.LayoutParams, the
     * params type a ListView row or footer takes; parent serves only for inflation.
     */
    static View createOptionView(Context context, ViewGroup parent, boolean isNomal) {
        int res = isNomal ? R.layout.btn_iphone_style_option_normal
                : R.layout.btn_iphone_style_option_cancel;
        View view = LayoutInflater.from(context).inflate(res, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }

    /**
     * With useAlertDialog the returned ArrayOptionsBuilder has no dialog yet, since update creates
     * it; otherwise the whole sheet is built here.
     */
    public static OptionsDialogBuilder create(Activity activity, DialogItemListener listener,
                                              boolean useAlertDialog) {

        OptionsDialogBuilder ret;
        if (useAlertDialog) {
            ArrayOptionsBuilder builder = new ArrayOptionsBuilder();
            ret = builder;
            builder.builder = UiUtils.createAlertDialogBuilder(activity);
            builder.setListener(listener);
        } else {
            ret = new OptionsDialogBuilder();

            OptionsDialog dialog = new OptionsDialog(activity);
            // The window feature must be requested before setContentView, or the dialog throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View optionView = LayoutInflater.from(activity).inflate(R.layout.iphone_style_options,
                    null);
            ListView lv = (ListView) optionView.findViewById(android.R.id.list);

            View cancelButton = createOptionView(activity, lv, false);

            TextView text = (TextView) cancelButton.findViewById(android.R.id.title);

            text.setText(R.string.cancel);
            // The listener reads ret.dialog at click time, so it works although the dialog is
            // stored in ret further down.
            text.setOnClickListener(new DismissClickListener(ret));

            // A non-selectable footer gets no item clicks, so OptionClickListener never receives
            // the footer's null data as an OptionItem.
            lv.addFooterView(cancelButton, null, false);

            final OptionsAdapter adapter = new OptionsAdapter(activity);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new OptionClickListener(ret));

            dialog.setContentView(optionView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With this view set, OptionsDialog.setTitle writes titles into it rather than the
            // window title.
            View titleView = dialog.findViewById(android.R.id.title); // default
            // title
            // view
            if (titleView instanceof TextView) {
                dialog.setTitleView((TextView) titleView);
            }
            // An empty, non-null title keeps the title view visible with no text; null would hide
            // it.
            dialog.setTitle("");
            dialog.setCanceledOnTouchOutside(true);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full width plus bottom gravity pins the sheet across the foot of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ret.dialog = dialog;
            ret.listView = lv;
            ret.adapter = adapter;
            ret.listener = listener;
        }

        return ret;
    }

    public static void update(OptionsDialogBuilder info) {
        // The AlertDialog is built once from choices, title and selected item; later updates only
        // reset its title.
        if (info instanceof ArrayOptionsBuilder) {
            if (info.dialog == null) {
                ArrayOptionsBuilder builder = (ArrayOptionsBuilder) info;
                // choices must be set by addItems before the first update.
                CharSequence[] items = builder.choices.clone();

                if (info.title != null) {
                    builder.builder.setTitle(info.title);
                }
                // The checked index is found by text: choices {"Off","On"} with selectedItem "On"
                // gives 1 and a single-choice list; null or an unmatched text gives -1 and a plain
                // list.
                int checked = info.selectedItem == null ? -1
                        : Arrays.asList(builder.choices).indexOf(info.selectedItem);
                if (checked >= 0) {
                    // A selected item shows the list with that item checked.
                    builder.builder.setSingleChoiceItems(items, checked, new ArrayItemClickListener(builder));
                } else {
                    builder.builder.setItems(items, new ArrayItemClickListener(builder));
                }

                info.dialog = builder.builder.create();
            } else {
                Dialog dialog = info.getDialog();
                dialog.setTitle(info.title);
            }
        } else {
            // The title is applied on every update; items are copied only when send has marked the
            // builder dirty.
            Dialog dialog = info.getDialog();
            dialog.setTitle(info.title);
            if (info.dirty) {

                info.dirty = false;

                OptionsAdapter adpater = info.adapter;

                // Values come in the order their indexes were first put; a fresh list each time
                // makes the adapter drop its previous copy.
                final List<OptionItem> items = new ArrayList<OptionItem>(info.items.values());
                adpater.setItems(items);
                adpater.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignores a null builder.
     */
    public static void release(OptionsDialogBuilder info) {
        if (info != null) {
            info.release();
        }
    }

}
