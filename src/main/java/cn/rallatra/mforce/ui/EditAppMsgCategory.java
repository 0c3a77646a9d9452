/*
 * Opens an editor for an app's message categories. Whether category_id is present in the intent
 * decides between editing an existing category and creating one of a given type. Four optional
 * text extras, set through the static setters, are copied into the fragment's arguments, and
 * onCreate puts the resulting CategoryEditFragment into content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.CategoryEditFragment;
import cn.soldalix.mforce.R;

public class EditAppMsgCategory extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String appId, String categoryType) {
        return new Intent(context, EditAppMsgCategory.class)
                .putExtra("category_type", categoryType)
                .putExtra("app_id", appId);
    }

    public static Intent createIntentWithCategory(Context context, String appId, String categoryId,
                                                  String categoryName) {
        // Passes a null category type, since the edit branch of createFragment never reads it.
        return createIntent(context, appId, null)
                .putExtra("category_id", categoryId)
                .putExtra("category_name", categoryName);
    }

    public static CategoryEditFragment createFragment(Intent intent) {
        String appId = intent.getStringExtra("app_id");
        CategoryEditFragment fragment;
        // hasExtra checks the key, not the value, so a category id stored as null still selects
        // the edit path.
        if (intent.hasExtra("category_id")) {
            String categoryId = intent.getStringExtra("category_id");
            String categoryName = intent.getStringExtra("category_name");
            fragment = CategoryEditFragment.newEditInstance(appId, categoryId, categoryName);
        } else {
            String categoryType = intent.getStringExtra("category_type");
            fragment = CategoryEditFragment.newTypeInstance(appId, categoryType);
        }
        // The bundle is only touched when at least one optional text was set; e.g. an intent given
        // only setEditTitle copies just edit_title.
        if (intent.hasExtra("add_title")
                || intent.hasExtra("add_tip")
                || intent.hasExtra("edit_title")
                || intent.hasExtra("delete_confirm_msg")) {
            Bundle bundle = fragment.getArguments();
            // Falls back to a new bundle when the factory set no arguments; the puts after
            // setArguments still reach it because the same object is held.
            if (bundle == null) {
                bundle = new Bundle();
            }
            fragment.setArguments(bundle);
            if (intent.hasExtra("add_title")) {
                bundle.putString("add_title", intent.getStringExtra("add_title"));
            }
            if (intent.hasExtra("add_tip")) {
                bundle.putString("add_tip", intent.getStringExtra("add_tip"));
            }
            if (intent.hasExtra("edit_title")) {
                bundle.putString("edit_title", intent.getStringExtra("edit_title"));
            }
            if (intent.hasExtra("delete_confirm_msg")) {
                bundle.putString("delete_confirm_msg", intent.getStringExtra("delete_confirm_msg"));
            }
        }
        return fragment;
    }

    /**
     * Each setter writes one extra that createFragment later copies into the fragment arguments,
     * so they must be called on the intent before the activity starts.
     */
    public static void setAddTitle(Intent intent, String value) {
        intent.putExtra("add_title", value);
    }

    public static void setAddTip(Intent intent, String value) {
        intent.putExtra("add_tip", value);
    }

    public static void setEditTitle(Intent intent, String value) {
        intent.putExtra("edit_title", value);
    }

    public static void setDeleteConfirmMsg(Intent intent, String value) {
        intent.putExtra("delete_confirm_msg", value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        CategoryEditFragment fm = createFragment(getIntent());

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fm).commit();
    }
}
