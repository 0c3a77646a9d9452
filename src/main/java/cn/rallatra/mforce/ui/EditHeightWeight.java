/*
 * Hosts the height and weight editor in content_frame and can seed it with an existing height_info
 * string. createIntentWithHeight writes that string, and createFragment copies it into the
 * fragment's argument Bundle before onCreate commits the fragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 编辑身高体重信息。
 * 
 */
public class EditHeightWeight extends MFBaseFragmentActivity {

    /**
     * 创建Intent。
     * 
     * @param context 上下文
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, EditHeightWeight.class);
    }
    
    public static Intent createIntentWithHeight(Context context , String heightInfo){
        Intent intent = new Intent(context, EditHeightWeight.class);
        intent.putExtra("height_info", heightInfo);
        return intent;
    }

    /**
     * 从Intent中创建HeightWeightFragment实例.
     */
    public static Fragment createFragment(Intent intent) {
        Fragment fragment = HeightWeightFragment.newInstance();
        // A null Intent, or one from createIntent, returns the fragment untouched. The test uses
        // hasExtra, so a height_info key holding null still takes the copy path.
        if (intent == null || !intent.hasExtra("height_info")) {
            return fragment;
        }
        // 在去编辑身高体重的时候已经有相关的内容,那么将这些内容装载到Fragment中
        String heightInfo = intent.getStringExtra("height_info");
        Bundle bundle = new Bundle();
        bundle.putString("height_info", heightInfo);
        // setArguments replaces the fragment's argument Bundle and must run before the fragment is
        // added. That holds here, because onCreate commits only after this method returns.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createFragment(getIntent());
        ft.replace(R.id.content_frame, fragment).commit();
    }
}
