/*
 * Hosts an account input screen whose fragment is built from Intent extras. The factories layer a
 * text value, an optional title and hint, a numeric type and check flags onto one Intent.
 * createFragment turns type into an input type and uses check_account to choose between a parent
 * verification fragment and a plain account input fragment. createContentFragment hands that
 * fragment to the base activity.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.extend.school.ui.select.ParentVerifyFragment;
import cn.rallatra.mforce.ui.base.MFOnlyFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AccountInputFragment;

/**
 * 编辑登录账号
 * 
 */
public class EditLoginAccount extends MFOnlyFragmentActivity {

    /**
     * 构造显示消息指定内容的{@code Intent}对象
     * 
     * @param context 上下文环境信息
     * @param text 显示的内容
     * @return 构造好的Intent
     */
    public static Intent createTextIntent(Context context, String text) {
        Intent intent = new Intent(context, EditLoginAccount.class);
        intent.putExtra("text", text);

        return intent;
    }

    /**
     * 构造显示消息指定内容的{@code Intent}对象，并要求检查账号
     * 
     * @param context 上下文环境信息
     * @param title 编辑账户的标题
     * @param text 目前账号(邮箱或者手机号)
     * @param hint 该账号信息的提示
     * @return 构造好的Intent
     */
    public static Intent createAccountIntent(Context context, String title,
            String text, String hint) {
        // check_account true sends createFragment to ParentVerifyFragment. check_mobile is not set
        // here, so it reads as true.
        return createBaseIntent(context, title, text, hint)
                .putExtra("type", 1)
                .putExtra("check_account", true);
    }
    
    /**
     * 构造类型为1的intent，并指定是否检查手机号
     */
    public static Intent createMobileIntent(Context context, String title, String text,String hint, boolean checkMobile){
        return createBaseIntent(context, title, text, hint).putExtra("type", 1).putExtra("check_mobile", checkMobile);
    }

    /**
     * 创建AccountInputFragment。
     */
    public static AccountInputFragment createFragment(Intent intent) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("text");
        String hint = intent.getStringExtra("hint");
        int type = intent.getIntExtra("type", 0);
        boolean checkAccount = intent.getBooleanExtra("check_account", false);
        // check_mobile defaults to true when absent, so only createMobileIntent called with false
        // turns it off.
        boolean checkMobile = intent.getBooleanExtra("check_mobile", true);
        int inputType = 0;
        // Types 1 to 3 pass through unchanged. Anything else, including a missing type, becomes 0;
        // for example, type 5 gives inputType 0.
        switch (type) {
        case 1:
            inputType = 1;
            break;
        case 2:
            inputType = 2;
            break;
        case 3:
            inputType = 3;
            break;
        default:
            break;
        }

        // ParentVerifyFragment is returned where an AccountInputFragment is declared, so it must
        // be of that type for this to compile.
        if (checkAccount) {
           return ParentVerifyFragment.newInstance(title, text, inputType, hint, checkMobile);
        }
        return AccountInputFragment.newInstanceWithOptions(title, text, inputType, hint, checkMobile);
        
    }
    
    /**
     * 创建类型为2的账号intent
     */
    public static Intent createTypeTwoIntent(Context context, String title, String text,
            String hint){
        return createBaseIntent(context, title, text, hint)
                .putExtra("type",  2);
    }
    
    
    /**
     * 创建类型为3、最大长度为128字节的账号intent
     */
    public static Intent createTypeThreeIntent(Context context, String title, String text, String hint){
        return createBaseIntent(context, title, text, hint)
                .putExtra("type", 3)
                .putExtra("maxByteLength", 128);
    }
    
    /**
     * 创建包含类型的intent
     */
    public static Intent createTextTypeIntent(Context context, String text) {
        return createTextIntent(context, text).putExtra("type", 1);
    }

    /**
     * 创建基本的信息。
     */
    private static Intent createBaseIntent(Context context, String title,
            String text, String hint) {
        Intent intent = createTextIntent(context, text);
        // A null title or hint leaves its key out. createFragment reads a missing key as null, so
        // both cases reach the fragment the same way.
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (hint != null) {
            intent.putExtra("hint", hint);
        }
        return intent;
    }

    @Override
    final protected Fragment createContentFragment() {
        // Declared final, so subclasses cannot change it. The fragment is rebuilt from the
        // launching Intent each time this is called.
        return createFragment(getIntent());
    }
}
