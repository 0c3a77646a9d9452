/*
 * One activity serves many school pickers. Each create...Intent helper builds an explicit intent
 * to this class carrying a mode marker plus its parameters. createFragment reads that marker and
 * returns the matching fragment, and onCreate places it in content_frame. Modes are chosen in two
 * tiers. The string extra "select_type" is checked first. Only if it matches none of its four
 * values are the boolean flags tried, in a fixed order, ending in PositionSelectFragment when no
 * flag is set. The show/hide helpers add one extra to an intent built earlier and return that same
 * intent.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.CourseSelectFragment;
import cn.rallatra.mforce.extend.school.ui.select.ContactSelectFragment;
import cn.rallatra.mforce.extend.school.ui.select.GradeExistingFragment;
import cn.rallatra.mforce.extend.school.ui.select.GradeSelectFragment;
import cn.rallatra.mforce.extend.school.ui.select.SelectClassFragment;
import cn.rallatra.mforce.extend.school.ui.select.SelectClassFragment3;
import cn.rallatra.mforce.extend.school.ui.select.SelectCourseFragment;
import cn.rallatra.mforce.extend.school.ui.select.SelectPositionFragment;
import cn.rallatra.mforce.extend.school.ui.select.SelectRelationFragment;
import cn.rallatra.mforce.extend.school.ui.select.TeacherListFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.PositionSelectFragment;
import cn.rallatra.mforce.ui.fragment.ProductSelectFragment;
import cn.rallatra.mforce.ui.fragment.TextSelectListFragment;
import cn.rallatra.mforce.ui.fragment.SelectorListFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 教育ui选择界面
 */
public class SelectEntityList extends MFBaseFragmentActivity {

    /**
     * @param context
     * @param custom 自定义
     * @return 创建一个选择关系的intent，返回该intent
     */
    public static Intent createRelationIntent(Context context, String custom) {
        // An empty organization id is stored because the relation branch hands only custom to
        // SelectRelationFragment.
        Intent intent = createBaseIntent(context, "", custom);

        intent.putExtra("select_relation", true);
        return intent;
    }

    /**
     * @param context
     * @param organizationId 组织机构id
     * @param custom 自定义
     * @return 根据organization_id创建一个选择班级职位的intent
     */
    public static Intent createClassPositionIntent(Context context, String organizationId, String custom) {
        // The organization id is carried along, but the class-position branch passes only custom
        // to SelectPositionFragment.
        Intent intent = createBaseIntent(context, organizationId, custom);

        intent.putExtra("select_class_position", true);
        intent.putExtra("custom", custom);
        return intent;
    }

    /**
     * @param context
     * @param productId 产品id
     * @param title 标题
     * @param selectInputType 选择方式（多选或者单选）
     * @param jsonString json格式化的数据
     * @param singleSubmit  是否单提交（一次提交一个值）
     * @param singleSubmitData 单提交数据
     * @param customValue 是否自定义值
     * @return 创建一个选择产品的intent
     */
    public static Intent createProductIntent(Context context, String productId,  String title, String selectInputType, String jsonString, boolean singleSubmit, String singleSubmitData,boolean customValue) {
        // This builder does not use createBaseIntent, so no organization_id is set. custom is
        // stored explicitly as null, and createFragment passes that null on to
        // ProductSelectFragment. The other product extras are read back under the same keys.
        return new Intent(context, SelectEntityList.class).putExtra("select_product", true).putExtra("product_id", productId).putExtra("custom", (String) null).putExtra("title", title).putExtra("select_input_type", selectInputType).putExtra("json_string", jsonString).putExtra("single_submit", singleSubmit).putExtra("single_submit_data", singleSubmitData).putExtra("custom_value",customValue);
    }

    /**
     * @param context
     * @param organizationId 组织机构id
     * @param selectInputType 选择方式（多选或单选）
     * @param text
     * @param showAll 是否显示全部
     * @param clIds 已选id列表
     * @return 创建一个含已选id的选择课程班级的intent
     */
    public static Intent createCourseClassIntentWithSelection(Context context, String organizationId, String selectInputType, String text, boolean showAll, ArrayList<String> clIds) {
        // Child nodes are always requested here (showChildren true). The preselected class ids are
        // then added as an ArrayList extra. createFragment reads them with
        // getStringArrayListExtra, so this value must stay an ArrayList<String> rather than the
        // String[] used under the same key by other screens.
        Intent intent = createCourseClassIntent(context, organizationId, selectInputType, text, showAll, true);

        intent.putStringArrayListExtra("selected_ids_in", clIds);
        return intent;
    }

    /**
     * @param context
     * @param organizationId 组织机构id
     * @param selectInputType 选择方式（多选或单选）
     * @param text
     * @param showAll 是否显示全部
     * @param showChildren 是否显示子节点
     * @return 创建选择课程班级的intent
     */
    public static Intent createCourseClassIntent(Context context, String organizationId, String selectInputType,String text, boolean showAll, boolean showChildren) {
        Intent intent = createBaseIntent(context, organizationId, "");
        intent.putExtra("text", text);
        intent.putExtra("select_input_type", selectInputType);
        // course_class is one of the string modes, and createFragment checks these before any
        // boolean flag.
        intent.putExtra("select_type", "course_class");
        intent.putExtra("showAll", showAll);
        intent.putExtra("showChildren", showChildren);

        return intent;
    }

    /**
     * @param context
     * @param title 标题
     * @param custom 自定义
     * @param textItems 文本列表
     * @return 创建一个选择文本的intent
     */
    public static Intent createTextIntent(Context context, String title, String custom, String[] textItems) {
        // This builder also skips createBaseIntent, so organization_id is absent. The text branch
        // never reads it.
        return new Intent(context, SelectEntityList.class).putExtra("select_text", true).putExtra("title", title).putExtra("custom", custom).putExtra("text_items", textItems);
    }

    /**
     * @param context
     * @param organizationId 组织机构
     * @param displayAll 是否显示全部
     * @return 创建选择班级列表的intent
     */
    public static Intent createClassIntent(Context context, String organizationId, boolean displayAll) {
        Intent intent = createBaseIntent(context, organizationId, "");
        intent.putExtra("select_class", true);
        // createFragment reads display_all with a default of true. An intent that sets
        // select_class without this extra therefore shows everything.
        intent.putExtra("display_all", displayAll);
        return intent;
    }

    /**
     * @param intent
     * @return 以intent创建对应的选择界面
     */
    public static Fragment createFragment(Intent intent) {
        // organization_id and custom are read up front for all branches. Each is null when its
        // builder did not store it.
        String organizationId = intent.getStringExtra("organization_id");
        String custom = intent.getStringExtra("custom");

        String selectType = intent.getStringExtra("select_type");

        boolean showAll;
        String text;
        String selectInputType;
        SelectorListFragment selectorListFragment;
        String selectTitle = intent.getStringExtra("select_title");
        boolean titleInvisible = intent.getBooleanExtra("select_title_invisible", false);

        // String modes are checked first: an intent carrying both a known select_type and a
        // boolean flag is routed by select_type. For example, createCourseClassIntent sets
        // select_type "course_class", so it reaches ContactSelectFragment even if a caller also
        // added select_class.
        if ("course_class".equals(selectType)) {
            showAll = intent.getBooleanExtra("showAll", false);
            text = intent.getStringExtra("text");
            selectInputType = intent.getStringExtra("select_input_type");
            boolean showChildren = intent.getBooleanExtra("showChildren", false);
            ArrayList<String> clIds = null;
            // When this extra is missing, clIds stays null and the fragment receives null as its
            // preselection.
            if (intent.hasExtra("selected_ids_in")) {
                clIds = intent.getStringArrayListExtra("selected_ids_in");
            }

            selectorListFragment = ContactSelectFragment.newInstance(organizationId, selectInputType, text, showAll, showChildren, clIds);
        } else if ("teacher_course".equals(selectType)) {
            showAll = intent.getBooleanExtra("showAll", false);
            selectorListFragment = SelectCourseFragment.newInstance(custom, showAll);
        } else if ("course_teacher".equals(selectType)) {
            text = intent.getStringExtra("text");
            selectorListFragment = TeacherListFragment.newInstance(text);
        } else if ("teacher_grade".equals(selectType)) {
            selectorListFragment = GradeExistingFragment.newInstance(organizationId);
        } else { /* 请用 select_type 添加新的 else if 分支 */
            if (intent.getBooleanExtra("select_relation", false)) {
                selectorListFragment = SelectRelationFragment.newInstance(custom);
            } else if (intent.getBooleanExtra("select_course", false)) {
                selectorListFragment = CourseSelectFragment.newInstance(custom, intent.getStringExtra("title"));
            } else if (intent.getBooleanExtra("select_class", false)) {
                // This is the only boolean extra in the method read with a default of true; every
                // other default here is false.
                boolean displayAll = intent.getBooleanExtra("display_all", true);
                selectorListFragment = SelectClassFragment.newInstance(organizationId, intent.getStringExtra("select_input_type"), displayAll);
            } else if (intent.getBooleanExtra("select_grade", false)) {
                String ccId = intent.getStringExtra("class_contact_id");
                // createGradeIntentWithServer sets support_server and a real class contact id.
                // createGradeIntent leaves support_server unset, so it reads as false, and stores
                // an empty class_contact_id.
                selectorListFragment = GradeSelectFragment.newInstance(organizationId, intent.getBooleanExtra("support_server", false), ccId);
            } else if (intent.getBooleanExtra("select_subject", false)) {
                // No create...Intent helper in this class sets select_subject, so callers add that
                // flag themselves. Here organization_id and custom are read again straight from
                // the intent.
                selectorListFragment = SelectClassFragment3.newFragment(intent.getStringExtra("organization_id"), intent.getStringExtra("custom"));
            } else if (intent.getBooleanExtra("select_product", false)) {
                selectorListFragment = ProductSelectFragment.newInstance(intent.getStringExtra("product_id"), custom, intent.getStringExtra("title"), intent.getStringExtra("select_input_type"), intent.getStringExtra("json_string"), intent.getBooleanExtra("single_submit", false), intent.getStringExtra("single_submit_data"), intent.getBooleanExtra("custom_value",false));
            } else if (intent.getBooleanExtra("select_class_position", false)) {
                selectorListFragment = SelectPositionFragment.newInstance(custom);
            } else {
                // The text picker returns directly instead of reaching the common return. Its
                // extra options are written into the fragment's arguments Bundle after newInstance
                // and before the fragment is attached.
                if (intent.getBooleanExtra("select_text", false)) {
                    boolean checkboxInvisible = intent.getBooleanExtra("checkbox_invisible", false);
                    TextSelectListFragment selectListFragment = TextSelectListFragment.newInstance(intent.getStringExtra("title"), selectTitle, intent.getStringArrayExtra("text_items"), custom, titleInvisible);
                    // This relies on newInstance having set an arguments Bundle. The keys added
                    // below are then visible when the fragment reads its arguments.
                    Bundle b = selectListFragment.getArguments();
                    b.putBoolean("checkbox_invisible", checkboxInvisible);
                    // show_add is copied only when present, so the fragment keeps its own default
                    // unless the caller used hideAddButton, which stores false.
                    if (intent.hasExtra("show_add")) {
                        boolean showAdd = intent.getBooleanExtra("show_add", false);
                        b.putBoolean("show_add", showAdd);
                    }
                    return selectListFragment;
                }
                // This is the fallback when no select_type matches and no flag is set. For
                // example, createOrgIntent stores only organization_id and custom, lands here, and
                // shows PositionSelectFragment.
                selectorListFragment = PositionSelectFragment.newInstance(organizationId, custom);
            }
        }

        return selectorListFragment;
    }

    /**
     * @param context
     * @param organizationId 组织机构id
     * @return 创建一个选择年级的intent
     */
    public static Intent createGradeIntent(Context context, String organizationId) {
        Intent intent = createBaseIntent(context, organizationId, null);
        intent.putExtra("select_grade", true);
        // An empty string, not null, is stored as the class contact id.
        intent.putExtra("class_contact_id", "");
        return intent;
    }

    /**
     * @param context
     * @param ccId 班级id
     * @param organizationId 组织机构id
     * @return 以班级id和机构机构id创建一个选择年级intent
     */
    public static Intent createGradeIntentWithServer(Context context, String ccId, String organizationId) {
        Intent intent = createBaseIntent(context, organizationId, null);
        intent.putExtra("support_server", true);
        intent.putExtra("select_grade", true);
        intent.putExtra("class_contact_id", ccId);
        return intent;
    }

    /**
     * @param context
     * @param custom 自定义
     * @param showAll 显示全部
     * @return 以自定义和显示全部创建一个选择教师课程intent
     */
    public static Intent createTeacherCourseIntent(Context context, String custom, boolean showAll) {
        // The teacher_course branch reads only custom and showAll from this intent.
        Intent intent = createBaseIntent(context, "", custom);
        intent.putExtra("select_type", "teacher_course");
        intent.putExtra("showAll", showAll);
        return intent;
    }

    /**
     * @param intent
     * @return 设置select_title_invisible为true
     */
    public static Intent showTitleInvisible(Intent intent) {
        // The flag is read only by the text branch, so it has an effect only on intents from
        // createTextIntent or ones that set select_text.
        return intent.putExtra("select_title_invisible", true);
    }

    /**
     * @param context
     * @param text
     * @return 创建一个课程选择老师的intent
     */
    public static Intent createCourseTeacherIntent(Context context, String text) {
        // Both organization id and custom are empty strings; the course_teacher branch reads only
        // text.
        Intent intent = createBaseIntent(context, "", "");
        intent.putExtra("text", text);
        intent.putExtra("select_type", "course_teacher");
        return intent;
    }

    /**
     * @param context
     * @param custom 自定义
     * @param title 标题
     * @return 创建一个选择课程的intent
     */
    public static Intent createCourseIntent(Context context, String custom, String title) {
        Intent intent = createBaseIntent(context, "", custom);
        intent.putExtra("select_course", true);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * @param intent
     * @return 隐藏checkbox
     */
    public static Intent showCheckboxInvisible(Intent intent) {
        // This extra is read only in the select_text branch, where it is copied into the fragment
        // arguments.
        return intent.putExtra("checkbox_invisible", true);
    }

    /**
     * @param context
     * @param organizationId 组织机构id
     * @return 创建一个选择老师年级的intent
     */
    public static Intent createTeacherGradeIntent(Context context, String organizationId) {
        // This builder skips createBaseIntent, so custom is absent; the teacher_grade branch reads
        // only organization_id.
        return new Intent(context, SelectEntityList.class).putExtra("organization_id", organizationId).putExtra("select_type", "teacher_grade");
    }

    /**
     * @param context
     * @param organizationId 机构id
     * @param custom 自定义
     * @return 创建机构id的intent
     */
    public static Intent createOrgIntent(Context context, String organizationId, String custom) {
        // With no mode marker, this intent falls through every check in createFragment to the
        // PositionSelectFragment fallback.
        return createBaseIntent(context, organizationId, custom);
    }

    /**
     * @param intent
     * @return 隐藏添加按钮
     */
    public static Intent hideAddButton(Intent intent) {
        // The text branch copies show_add into the fragment arguments only when this key exists,
        // so calling this helper is what makes it take effect.
        return intent.putExtra("show_add", false);
    }

    private static Intent createBaseIntent(Context context, String organizationId, String custom) {
        // Shared starting point for most builders: the explicit component plus organization_id and
        // custom, either of which may be empty or null.
        return new Intent(context, SelectEntityList.class).putExtra("organization_id", organizationId).putExtra("custom", custom);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = createFragment(intent);
        // This runs on every creation, including recreation with saved state, so the picker is
        // always rebuilt from the launching intent.
        ft.replace(R.id.content_frame, f).commit();
    }
}
