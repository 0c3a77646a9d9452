/*
 * Opens one of several text-editing fragments chosen by intent extras. The static factories set a
 * type code plus title, text, hint, toast resource and length extras, and createFragment maps
 * these to a fragment, which onCreate places in the content frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.SubmitTextInputFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AccountInputFragment;
import cn.rallatra.mforce.ui.fragment.EditOrganizationNameFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationNameFragment;
import cn.rallatra.mforce.ui.fragment.BaseFragment;
import cn.soldalix.mforce.R;

public class OrganizationManagementEditor extends MFBaseFragmentActivity {
    /**
     * Sets area to true, which createFragment checks before type, so the type 2 here has no effect
     * and an OrganizationNameFragment is built.
     */
    public static Intent newAreaIntent(Context context, String id, String areaName,
                                       boolean getResult) {
        return new Intent(context, OrganizationManagementEditor.class).putExtra("area", true)
                .putExtra("type", 2).putExtra("organization_id", id)
                .putExtra("text", areaName).putExtra("get_result", getResult);
    }

    public static Intent newHintIntent(Context context, String title, String hintEditText) {
        // Type 3 overwrites the 0 set by newBaseIntent, which leads to SubmitTextInputFragment;
        // the text is stored as null.
        return OrganizationManagementEditor.newBaseIntent(context, title)
                .putExtra("type", 3)
                .putExtra("text", (String) null).putExtra("hint", hintEditText)
                .putExtra("empty_text_toast_res_id", R.string.add_grade_err_empty);
    }

    public static Intent newOrganizationIntent(Context context, String id, String name,
                                               boolean getResult) {
        return new Intent(context, OrganizationManagementEditor.class)
                .putExtra("type", 2)
                .putExtra("organization_id", id).putExtra("text", name)
                .putExtra("get_result", getResult);
    }

    /**
     * Example: the result has type 0, null text, the select_product_empty_err toast and
     * input_length 400, so createFragment builds a BaseFragment with a 400-character limit instead
     * of the default 32.
     */
    public static Intent newTitleIntent(Context context, String title) {
        return OrganizationManagementEditor.newToastIntent(context, title, null,
                R.string.select_product_empty_err).putExtra("input_length", 400);
    }

    public static Intent newToastIntent(Context context, String title, String name,
                                        int emptyTextToastResId) {
        return OrganizationManagementEditor.newBaseIntent(context, title)
                .putExtra("text", name).putExtra("empty_text_toast_res_id", emptyTextToastResId);
    }

    /**
     * The area flag wins over type; after it, types 1, 5, 4, 2 and 3 pick their fragments, and
     * type 0 or any other value falls through to BaseFragment. Missing extras give type 0, length
     * 32, area false and toast id 0.
     */
    public static BaseFragment createFragment(Intent intent) {
        BaseFragment fragment = null;
        final int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        int maxInputLength = intent.getIntExtra("input_length", 32);
        boolean isArea = intent.getBooleanExtra("area", false);

        if (isArea) {
            fragment = OrganizationNameFragment.newFragment(intent.getStringExtra("organization_id"),
                    text, intent.getBooleanExtra("get_result", false));
        } else if (type == 1) {
            fragment = AccountInputFragment.newInstance(text);
        } else if (type == 5) {
            // Types 5 and 4 differ only in the third argument, 1 versus 2.
            fragment = AccountInputFragment.newInstanceWithOptions(title,
                    text, 1,
                    intent.getStringExtra("hint"), true);
        } else if (type == 4) {
            fragment = AccountInputFragment.newInstanceWithOptions(title,
                    text, 2,
                    intent.getStringExtra("hint"), true);
        } else if (type == 2) {
            fragment = EditOrganizationNameFragment.newInstance(intent
                    .getStringExtra("organization_id"), text, intent.getBooleanExtra(
                    "get_result", false));
        } else if (type == 3) {
            int emptyToastResId = intent.getIntExtra("empty_text_toast_res_id", 0);
            fragment = SubmitTextInputFragment.newInstance(title, text,
                    intent.getStringExtra("hint"), emptyToastResId);
        } else {
            int emptyToastResId = intent.getIntExtra("empty_text_toast_res_id", 0);
            fragment = BaseFragment.newInstance(title, text, emptyToastResId,
                    maxInputLength);
        }
        return fragment;
    }

    /**
     * Shared starting point for the title-based factories; later putExtra calls may replace its
     * type.
     */
    private static Intent newBaseIntent(Context context, String title) {
        return new Intent(context, OrganizationManagementEditor.class).putExtra("type", 0).putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Fragment fragment = OrganizationManagementEditor.createFragment(getIntent());

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commit();
    }
}
