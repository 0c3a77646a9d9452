/*
 * Hosts one of several text-editing fragments, chosen by the integer type extra. Each static
 * factory fills a shared set of extra keys (title, text, empty-text toast, hint, lines,
 * max_byte_length and type-specific ids); createContentFragment builds the fragment through
 * createFragment, which reads every key with a default and dispatches on type, and onCreate picks
 * the soft-keyboard mode from the same lines extra. Factories and createFragment must agree on key
 * names and type numbers.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import cn.rallatra.mforce.extend.school.ui.select.SubmitTextFragment;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EditProductTextFragment;
import cn.rallatra.mforce.ui.fragment.GiftCardEditorFragment;
import cn.rallatra.mforce.ui.fragment.NameEditorFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationEditorFragment2;
import cn.rallatra.mforce.ui.fragment.ProductTextEditorFragment;
import cn.rallatra.mforce.ui.fragment.PropertyEditorFragment;
import cn.rallatra.mforce.ui.fragment.SingleSubmitFragment;
import cn.rallatra.mforce.ui.fragment.SubmitFormFragment;
import cn.rallatra.mforce.ui.fragment.TextEditFragment;
import cn.rallatra.mforce.ui.fragment.BaseFragment;
import cn.soldalix.mforce.R;

public class SingleTextEditor extends MFOnlyFragmentActivity {

    /**
     * Sets no type, lines or limit, so createFragment uses type 0, one line and 32 bytes and takes
     * the final branch; the zero toast resource id equals the default.
     */
    public static Intent newTextIntent(Context context, String title, String text) {
       Intent intent = new Intent(context, SingleTextEditor.class);
       intent.putExtra("title", title);
       intent.putExtra("text", text);
       intent.putExtra("empty_text_toast_res_id", 0);
       return intent;
     }

    /**
     * Used by the class-name, short-name and full-name factories; it sets a toast resource id
     * rather than a toast string, and no type, which each caller adds when it needs one.
     */
    private static Intent buildIntent(Context context, String title, String text, int emptyToastResId, int lines, int maxByteLength) {
        Intent intent = new Intent(context, SingleTextEditor.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("empty_text_toast_res_id", emptyToastResId);
        intent.putExtra("lines", lines);
        intent.putExtra("max_byte_length", maxByteLength);
        return intent;
    }

    /**
     * Carries the empty-text message as a string under empty_text_toast; type and limits stay
     * unset, and several factories build on this one before adding their own extras.
     */
    public static Intent newToastIntent(Context context, String title, String text, String emptytext) {
        Intent intent = new Intent(context, SingleTextEditor.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("empty_text_toast", emptytext);
        return intent;
    }

    public static Intent newLinedIntent(Context context, String title, String text, String emptytext, int lines, int maxByteLength) {
        Intent intent = new Intent(context, SingleTextEditor.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("empty_text_toast", emptytext);
        intent.putExtra("lines", lines);
        intent.putExtra("max_byte_length", maxByteLength);
        return intent;
    }

  	/**
  	 * Fixes three lines and a 200-byte limit but no type, so it reaches the final branch with a
  	 * hint.
  	 */
  	public static Intent newHintIntent(Context context,String title,String text,String hint,String emptyToast){
  		Intent intent = new Intent(context, SingleTextEditor.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("hint_text", hint);
        intent.putExtra("empty_text_toast", emptyToast);
        intent.putExtra("lines", 3);
        intent.putExtra("max_byte_length", 200);
  		return intent;
  	}
    /**
     * Builds on newToastIntent and selects type 4, the TextEditFragment branch, with the caller's
     * byte limit and hint.
     */
    public static Intent newLimitedIntent(Context context, String title, String text, String emptytext, String hint, int max) {
        return newToastIntent(context, title, text, emptytext).putExtra("type", 4)
                .putExtra("max_byte_length", max)
                .putExtra("hint_text", hint);
    }

	/**
	 * Type 10 routes to PropertyEditorFragment; hint_text is stored as null, so that editor gets
	 * no hint, and the singleSubmitData argument is stored under property_id, the key
	 * createFragment reads back.
	 */
	public static Intent newOrgIntent(Context context, String orgId,
			String title, String text, String emptytext, int max, int lines, String inputType,
			String singleSubmitData, String metaType) {
		return newToastIntent(context, title, text, emptytext)
				.putExtra("type", 10)
                .putExtra("max_byte_length", max)
                .putExtra("hint_text", (String) null)
                .putExtra("organization_id", orgId)
                .putExtra("lines", lines)
                .putExtra("input_type", inputType)
                .putExtra("property_id", singleSubmitData)
                .putExtra("meta_type", metaType);
	}

    public static Intent newSingleSubmitIntent(Context context, String title, String text, String emptytext,
            String hint, String singleSubmitData, String productId, String appInfo, boolean singleSubmit) {
        return newLimitedIntent(context, title, text, emptytext, hint, 200)
        		.putExtra("lines", 3)
        		.putExtra("single_submit", singleSubmit)
        		.putExtra("single_submit_data", singleSubmitData)
        		.putExtra("product_id", productId)
        		.putExtra("type", 6)
        		.putExtra("desc", appInfo);
    }

    /**
     * Writes the same extras as newSingleSubmitIntent but selects type 5, so singleSubmit picks
     * SingleSubmitFragment or ProductTextEditorFragment; appInfo travels as desc.
     */
    public static Intent newProductIntent(Context context, String title, String text, String emptytext,
            String hint, boolean singleSubmit, String singleSubmitData, String productId, String appInfo) {
        Intent intent = new Intent(context, SingleTextEditor.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("empty_text_toast", emptytext);
        intent.putExtra("lines", 3);
        intent.putExtra("max_byte_length", 200);
        intent.putExtra("hint_text", hint);
        intent.putExtra("single_submit", singleSubmit);
        intent.putExtra("single_submit_data", singleSubmitData);
        intent.putExtra("product_id", productId);
        return intent.putExtra("type", 5).putExtra("desc", appInfo);
    }

    @Override
    protected final Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static BaseFragment createFragment(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        int emptyToastResId = intent.getIntExtra("empty_text_toast_res_id", 0);
        String emptyToast = intent.getStringExtra("empty_text_toast");
        String hint = intent.getStringExtra("hint_text");
        int lines = intent.getIntExtra("lines", 1);
        int maxByteLength = intent.getIntExtra("max_byte_length", 32);
        boolean shortName = intent.getBooleanExtra("short_name", false);
        boolean fullName = intent.getBooleanExtra("full_name", false);
        boolean className = intent.getBooleanExtra("class_name", false);
        boolean withByteLengthDisplay = intent.getBooleanExtra("byte_length", true);
        boolean singleSubmit = intent.getBooleanExtra("single_submit", false);
        
        BaseFragment f;
        if (type == 1) {
            f = NumberInputFragment.newInstance(title, text, emptyToastResId, emptyToast, hint, lines, maxByteLength, withByteLengthDisplay);
        } else if (type == 2) {
            f = NameEditorFragment.newNameInstance(title, text, emptyToastResId, emptyToast, lines, maxByteLength, shortName, fullName, withByteLengthDisplay);
        } else if(type == 3){
        	f = GiftCardEditorFragment.newGiftCardInstance(title, text, emptyToast, hint, maxByteLength, withByteLengthDisplay);
        } else if(type == 4){
        	f = TextEditFragment.newInstance(title, text, hint, emptyToast, maxByteLength, lines);
        } else if(type == 5){
            // desc, single_submit_data and product_id are read only inside the branches that pass
            // them on.
            String desc = intent.getStringExtra("desc");
        	if(singleSubmit){
        		String singleSubmitData = intent.getStringExtra("single_submit_data");
        		String productId = intent.getStringExtra("product_id");
        		f = SingleSubmitFragment.newInstance(title, text, emptyToastResId, emptyToast, hint, lines, maxByteLength, withByteLengthDisplay, singleSubmitData, productId, desc);
        	}else{
        		f = ProductTextEditorFragment.newInstance(title, text, emptyToastResId, emptyToast, hint, desc, lines, maxByteLength, withByteLengthDisplay);
        	}
        } else if(type == 6){
            String desc = intent.getStringExtra("desc");
        	if(singleSubmit){
        		String singleSubmitData = intent.getStringExtra("single_submit_data");
        		String productId = intent.getStringExtra("product_id");
        		f = SubmitFormFragment.newInstance(title, text, hint, emptyToast, maxByteLength, lines, productId, singleSubmitData, desc);
        	}else{
        		f = EditProductTextFragment.newInstance(title, text, hint, emptyToast, desc, maxByteLength, lines);
        	}
        } else if(type == 10){
        	String orgId = intent.getStringExtra("organization_id");
        	String inputType = intent.getStringExtra("input_type");
        	String singleSubmitData = intent.getStringExtra("property_id");
        	String metaType = intent.getStringExtra("meta_type");
        	f = PropertyEditorFragment.newPropertyInstance(orgId,title, text, emptyToastResId, emptyToast,
                    hint, lines, maxByteLength, withByteLengthDisplay,inputType, metaType, singleSubmitData);
        } else if(type == 8){
        	String orgId = intent.getStringExtra("organization_id");
        	f = OrganizationEditorFragment2.newOrganizationInstance(orgId,title, text, emptyToastResId, emptyToast,
                    hint, lines, maxByteLength, withByteLengthDisplay);
        } else {
        	// class_name is set only by the two class-name factories; newClassNameServerIntent
        	// also sets support_server and json_string, which default to false and null here.
        	if(className){
        		boolean supportServer = intent.getBooleanExtra("support_server", false);
        		String jsonString = intent.getStringExtra("json_string");
        		f = SubmitTextFragment.newInstance(title, text, emptyToastResId, emptyToast, lines, maxByteLength, supportServer, jsonString);
        	}else{
        		f = BaseFragment.createWithArgs(title, text, emptyToastResId, emptyToast, hint, lines, maxByteLength, withByteLengthDisplay);
        	}
        }
        return f;
    }

    public static Intent newClassNameIntent(Context context, String title, String text) {
        Intent i = buildIntent(context, title, text, R.string.class_editor_empty_err, 0, 64);
        i.putExtra("class_name", true);
        return i;
    }

    /**
     * Same as newClassNameIntent but with a 16-byte limit, server support and its JSON payload.
     */
    public static Intent newClassNameServerIntent(Context context, String title, String text, String jsonString) {
        Intent i = buildIntent(context, title, text, R.string.class_editor_empty_err, 0, 16);
        i.putExtra("class_name", true);
        i.putExtra("support_server", true);
        i.putExtra("json_string", jsonString);
        return i;
    }

    /**
     * Type 2 with short_name set gives NameEditorFragment a one-line, 12-byte field and a toast
     * resource for empty input.
     */
    public static Intent newShortNameIntent(Context context, String title, String text) {
        Intent i = buildIntent(context, title, text, R.string.company_info_err_empty_short_name, 1, 12);
        i.putExtra("type", 2);
        i.putExtra("short_name", true);
        return i;
    }

    /**
     * Type 3 opens GiftCardEditorFragment limited to 10 bytes on one line with the byte-length
     * display turned off.
     */
    public static Intent newByteFreeIntent(Context context, String title, String text,String hintText) {
    	Intent i = newLinedIntent(context, title, null, text, 1, 10);
    	i.putExtra("type", 3);
    	i.putExtra("hint_text", hintText);
    	i.putExtra("byte_length", false);
        return i;
    }

    /**
     * Same NameEditorFragment path as the short name, with full_name instead, a 400-byte limit and
     * no empty-text toast resource.
     */
    public static Intent newFullNameIntent(Context context, String title, String text) {
        Intent i = buildIntent(context, title, text, 0, 1, 400);
        i.putExtra("type", 2);
        i.putExtra("full_name", true);
        return i;
    }

    /**
     * Type 1 selects NumberInputFragment with a 32-byte, single-line field, no empty-text toast
     * and the byte-length display off.
     */
    public static Intent newNoByteLengthIntent(Context context, String title, String text) {
        return newLinedIntent(context, title, text, null, 1, 32).putExtra("type", 1)
                .putExtra("byte_length", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same default of 1 as createFragment: more than one line resizes the window for
        // the keyboard, one line or fewer pans, so newHintIntent's 3 lines gives resize and
        // newClassNameIntent's 0 gives pan.
        int lines = getIntent().getIntExtra("lines", 1);
        if (lines > 1) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
