/*
 * Hosts one selection screen whose fragment is chosen entirely from Intent extras. The static
 * build methods each write a set of string keys (choice_mode, get_flags, type, filter and selected
 * id arrays, titles and branch markers), and createFragmentFromIntent reads the same keys back to
 * pick and configure a SelectListFragment subtype. Builder and reader share only these literal key
 * names and their defaults, so a change to a builder must be matched in createFragmentFromIntent.
 * onCreate calls initContent, which installs the fragment in content_frame, and finishWithResult
 * returns a result under selected_ids_out and closes the screen.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.ui.select.OrgSubmitFragment;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SelectListFragment;
import cn.rallatra.mforce.ui.fragment.ContactListFragment2;
import cn.rallatra.mforce.ui.fragment.ContactSearchFragment;
import cn.rallatra.mforce.ui.fragment.CustomerListFragment;
import cn.rallatra.mforce.ui.fragment.ManagerSelectFragment;
import cn.rallatra.mforce.ui.fragment.ManagerSubmitFragment;
import cn.rallatra.mforce.ui.fragment.OrgListFragment;
import cn.rallatra.mforce.ui.fragment.OrgSelectFragment;
import cn.rallatra.mforce.ui.fragment.SchoolListFragment2;
import cn.rallatra.mforce.ui.fragment.SearchFragment;
import cn.rallatra.mforce.ui.fragment.SelectionSubmitFragment;
import cn.rallatra.mforce.ui.fragment.SystemManagerSelectFragment;
import cn.soldalix.mforce.R;

public class SelectContactList extends MFBaseFragmentActivity {
    /**
     * Single-choice intent with no type extra, so createFragmentFromIntent falls through to the
     * default SelectListFragment (get_flags 66561 is neither 32 nor 2), and select_type is then
     * copied into the fragment's arguments.
     */
    public static Intent buildPersonAndGroupIntent(Context context) {
        return newBaseIntent(context)
                .putExtra("get_flags", 66561)
                .putExtra("select_type", "person_and_group");
    }
    
    /**
     * Builds the intent directly, not through newBaseIntent, but sets the same choice_mode 1. In
     * the school edition, type 1 routes to SchoolListFragment2 with the title. In any other
     * edition no type is set, so get_flags 450 reaches the default SelectListFragment, which gets
     * the title through withTitle.
     */
    public static Intent buildTitledSingleChoiceIntent(Context context, String title) {
        Intent intent = new Intent(context, SelectContactList.class);
        intent.putExtra("choice_mode", 1);
        intent.putExtra("title", title);
        intent.putExtra("get_flags", 450);
        if (Versions.SCHOOL == AppConfig.edition) {
            intent.putExtra("type", 1);
        }
        return intent;
    }
    
    /**
     * Multiple-choice intent with type 5. createFragmentFromIntent checks the type before any flag
     * test, so the caller's flags reach SelectionSubmitFragment unchanged, together with
     * to_org_id, parent_contact_id and title.
     */
    public static Intent buildParentContactSelectionIntent(Context context, String parentContactId, String organizationId, int flags, String [] filterIds, String title) {
        return new Intent(context, SelectContactList.class)
        .putExtra("choice_mode", 2)
        .putExtra("get_flags", flags)
        .putExtra("to_org_id", organizationId)
        .putExtra("parent_contact_id",
                parentContactId).putExtra("type", 5)
                .putExtra("filter_ids", filterIds)
                .putExtra("title", title);
    }
    
    public static Intent buildOrgContactSelectionIntent(Context context, String parentContactId, String organizationId, String title) {    
        // Same as the parent-contact builder, with flags fixed at 2048 and no filter ids.
        return buildParentContactSelectionIntent(context, parentContactId, organizationId, 2048, null, title);
    }
    
    public static Intent buildOrgMemberSelectionIntent(Context context, String organizationId, String [] filterIds) {
        // Takes rootOrgId "0" and get_flags 2 from buildSelectionIntent. Type 8 is not among the
        // type checks, so routing reaches the get_flags == 2 branch, where type 8 picks
        // OrgListFragment. That fragment gets only flags, filter ids and to_org_id.
        return buildSelectionIntent(context, false,
                "0", false, null, filterIds, null, false)
                .putExtra("to_org_id", organizationId)
                .putExtra("type", 8);
    }

    public static Intent buildOrganizationPickIntent(Context context, String rootOrgId, String [] selectedIds, String title) {
        // Organization picker with sub-organization querying on; get_flags 2 and no in_groups send
        // it to OrgSelectFragment.
        return buildSelectionIntent(context, false, rootOrgId, true, selectedIds, null, title, false);
    }

    public static Intent buildMultiOrganizationPickIntent(Context context, String rootOrgId, String [] selectedIds, String [] filterIds, String title) {
        return buildSelectionIntent(context, false, rootOrgId, true, selectedIds, filterIds, title, false);
    }

    /**
     * Public wrapper whose parameter order differs from buildSelectionIntent: queryGroups moves to
     * the last place, after supportCompany. The arguments are forwarded unchanged.
     */
    public static Intent buildSelectionIntentOrdered(Context context, boolean submit, String rootOrgId, String[] selectedIds, String [] filterIds, String title, boolean supportComany, boolean queryGroups) {
        return buildSelectionIntent(context, submit, rootOrgId, queryGroups, selectedIds, filterIds, title, supportComany);
    }

    /**
     * Shared base for the organization builders. get_flags 2 is what makes
     * createFragmentFromIntent choose OrgSelectFragment, or OrgListFragment for type 8. That holds
     * only as long as no type 1 to 7, no area or manager marker and no in_groups extra is added
     * afterwards. Null id arrays and a null title are stored as null extras and read back as null.
     */
    private static Intent buildSelectionIntent(Context context, boolean submit, String rootOrgId, boolean queryGroups, String[] selectedIds, String [] filterIds, String title, boolean supportCompany) {
        final Intent intent = newBaseIntent(context);
        intent.putExtra("get_flags", 2);
        intent.putExtra("submit", submit);
        intent.putExtra("organization_id", rootOrgId);
        intent.putExtra("query_sub_organization", queryGroups);
        intent.putExtra("selected_ids_in", selectedIds);
        intent.putExtra("filter_ids", filterIds);
        intent.putExtra("title", title);
        intent.putExtra("can_select_company", supportCompany);
        return intent;
    }

    public static Intent buildSelectionWithFlagsIntent(Context context, String[] selectedIds, String title, boolean supportComany, boolean queryGroups) {
        // Organization selection from root "0", with no submit and no filter ids.
        return buildSelectionIntentOrdered(context, false, "0", selectedIds, null, title, supportComany, queryGroups);
    }

    /**
     * Type 6 routes to OrgSubmitFragment with to_org_id. selected_ids_in is written as null, with
     * the cast picking the String[] overload, and is read back as null.
     */
    public static Intent buildTypedFilterIntent(Context context, String[] filterIds, String organizationId) {
        return new Intent(context, SelectContactList.class)
        .putExtra("get_flags", 1)
        .putExtra("choice_mode", 2)
        .putExtra("selected_ids_in", (String[])null)
        .putExtra("filter_ids", filterIds)
        .putExtra("type", 6)
        .putExtra("to_org_id", organizationId);
    }
    
    /**
     * Sets no type and no get_flags, so flags are read as 0. from_manager_list selects
     * ManagerSelectFragment, with organization_id as the parent area id and with the count.
     * support_server is set to false explicitly because the reader defaults it to true when it is
     * absent.
     */
    public static Intent buildCountedFilterIntent(Context context, String []filterIds, String parentAreaId, int count) {
        return new Intent(context, SelectContactList.class)
        .putExtra("choice_mode", 2)
        .putExtra("filter_ids", filterIds)
        .putExtra("count", count)
        .putExtra("organization_id", parentAreaId)
        .putExtra("from_manager_list", true)
        .putExtra("support_server", false);
    }
    
    /**
     * from_area_info routes to ManagerSubmitFragment and is checked before from_manager_list.
     * request_type carries requestFields and parent_area_id the parent area. count is absent here
     * and read as 0 unless buildAreaInfoCountIntent adds it.
     */
    public static Intent buildAreaInfoIntent(Context context, String []filterIds, String requestFields, String parentAreaId) {
        return new Intent(context, SelectContactList.class)
        .putExtra("choice_mode", 2)
        .putExtra("filter_ids", filterIds)
        .putExtra("request_type", requestFields)
        .putExtra("parent_area_id", parentAreaId)
        .putExtra("from_area_info", true);
    }
    
    public static Intent buildAreaInfoCountIntent(Context context, String []filterIds, String requestFields, String parentAreaId, int count) {
        return buildAreaInfoIntent(context, filterIds, requestFields, parentAreaId).putExtra("count", count);
    }
    
    /**
     * Starts at get_flags 1. When supportServer is true, it reads that value back and ORs in
     * 0x10000, giving 1 | 0x10000 = 65537. With no type set, either value falls to the default
     * SelectListFragment.
     */
    public static Intent buildServerFilterIntent(Context context, String[] filterIds, boolean supportServer) {
        final Intent intent = newBaseIntent(context)
        .putExtra("get_flags", 1)
        .putExtra("filter_ids", filterIds);
        if (supportServer) {
            // Reading back the value just stored keeps any bits already in get_flags.
            intent.putExtra("get_flags", intent.getIntExtra("get_flags", 0) | 0x10000);
        }
        return intent;
    }
    
    /**
     * Multiple-choice intent with can_select_all true, which createFragmentFromIntent copies into
     * the fragment's arguments after creating it. get_flags is left unset (read as 0) so callers
     * can add their own.
     */
    public static Intent buildSelectAllIntent(Context context, String[] selectedIds, String[] filterIds) {
        return new Intent(context,
                SelectContactList.class).putExtra(
                        "can_select_all", true).
                        putExtra("choice_mode", 2).
                        putExtra("selected_ids_in",
                        selectedIds).putExtra("filter_ids",
                        filterIds);
    }
    
    public static Intent buildOrgSelectionIntent(Context context, String[]selectedIds, String[]filterIds, String title) {
        // Organization selection from root "0" without sub-organization querying or company
        // selection.
        return buildSelectionIntent(context, false, "0", false, selectedIds, filterIds, title, false);
    }
    
    public static Intent buildCourseIntent(Context context, String[]selectedIds, String[]filterIds, String courseName, String courseId) {
        // Flags depend on ContactManager.isUniversityCompany: 3585 for a university company, 1537
        // otherwise. The intent starts as a select-all intent, then get_flags and type 4 are
        // written over it, so routing goes to ContactListFragment2 with course_name and
        // contact_id.
        final int getFlags = ContactManager.isUniversityCompany(context) ? 3585 : 1537;
        return buildExcludeSelfIntent(context, selectedIds, filterIds, true)
        .putExtra("get_flags", getFlags)
        .putExtra("course_name", courseName)
        .putExtra("contact_id", courseId)
        .putExtra("type", 4);
    }
    private static Intent buildExcludeSelfIntent(Context context, String[]selectedIds, String[]filterIds, boolean excludeMySelf) {
        // Adds exclude_my_self, which only the default SelectListFragment branch reads; that
        // branch defaults it to true.
        return buildSelectAllIntent(context, selectedIds, filterIds).putExtra("exclude_my_self", excludeMySelf);
    }
    
    public static Intent withExcludeUnassignedOrg(Intent intent) {
        // Decorates an existing intent. Only the OrgSelectFragment branch (get_flags 2, not type
        // 8) reads exclude_unassigned_org.
        return intent.putExtra("exclude_unassigned_org", true);
    }
    
    public static Intent buildGroupTypeIntent(Context context) {
        // Type 3 routes to SearchFragment; get_flags is unset and read as 0.
        return newBaseIntent(context).putExtra("type", 3);
    }
    
    public static Intent buildInGroupsIntent(Context context) {
        // get_flags 2 together with in_groups true skips the organization branch, so this intent
        // lands in the default SelectListFragment.
        return newBaseIntent(context)
                .putExtra("get_flags", 2)
                .putExtra("in_groups", true);
    }

    public static Intent buildContactSearchIntent(Context context) {
        // University companies get 3779, others 1731. Type 2 routes to ContactSearchFragment,
        // which gets no title.
        final int flags = ContactManager.isUniversityCompany(context) ? 3779 : 1731;
        return new Intent(context, SelectContactList.class)
                .putExtra("choice_mode", 1)
                .putExtra("type", 2)
                .putExtra("get_flags", flags);
    }
    
    public static Intent buildInterimGroupIntent(Context context, String[]selectedIds, String[]filterIds, boolean excludeMySelf) {
        // Starts from the select-all intent and then turns can_select_all back off. The extra is
        // still present, so false is copied into the fragment's arguments. With no type and flags
        // 2049 or 1, the intent reaches the default SelectListFragment, which receives
        // exclude_my_self, select_type and the localized interim-group title.
        Intent intent = buildExcludeSelfIntent(context, selectedIds, filterIds, excludeMySelf);
        final int flags = ContactManager.isUniversityCompany(context) ? 2049 : 1;
        intent.putExtra("can_select_all", false);
        intent.putExtra("select_type", "person_and_group_inter");
        String title = context.getString(R.string.interim_group_title);
        intent.putExtra("title", title);
        return intent.putExtra("get_flags", flags);
    }
    
    /**
     * Type 7 routes to SystemManagerSelectFragment, passing the count.
     */
    public static Intent buildFilteredCountIntent(Context context, String[] filterIds, int count) {
        return new Intent(context,
                SelectContactList.class)
        .putExtra("choice_mode", 2)
        .putExtra("get_flags", 1)
        .putExtra("filter_ids", filterIds)
        .putExtra("count", count)
        .putExtra("type", 7);
    }

    /**
     * Both overloads use the same selected_ids_out key, one storing a String and the other a
     * String[], so the receiver must read it with the matching getter. finishWithResult uses this
     * String form.
     */
    public static Intent buildResultIntent(String selectedIds) {
        final Intent intent = new Intent();
        intent.putExtra("selected_ids_out", selectedIds);
        return intent;
    }

    public static Intent buildResultIntent(String[] selectedIds) {
        final Intent intent = new Intent();
        intent.putExtra("selected_ids_out", selectedIds);
        return intent;
    }

    /**
     * Reads every extra once with its default, then picks the fragment in a fixed order. It tries
     * type 4, 3, 1, 2, 5, 6 and 7, then from_area_info, then from_manager_list, then get_flags
     * exactly 32, then get_flags exactly 2 without in_groups, and otherwise the default
     * SelectListFragment. The first match wins. Flags are compared for equality, not bit by bit,
     * so 2 | 0x10000 = 65538 falls to the default branch.
     */
    public static SelectListFragment createFragmentFromIntent(Intent intent) {
        // The default of 1 matches the choice_mode that newBaseIntent writes.
        final int choiceMode = intent.getIntExtra("choice_mode", 1);
        final String[] selectedIdsIn = intent
                .getStringArrayExtra("selected_ids_in");
        final int flags = intent.getIntExtra("get_flags", 0);
        final String[] filterIds = intent.getStringArrayExtra("filter_ids");
        final boolean isFromManagerList = intent.getBooleanExtra("from_manager_list", false);
        final boolean isFromAreaInfo = intent.getBooleanExtra("from_area_info", false);
        final int count = intent.getIntExtra("count", 0);
        final int type = intent.getIntExtra("type", 0);
        SelectListFragment fragment;
        if (4 == type) {
            String mContactId = intent.getStringExtra("contact_id");
            String mCourseName = intent.getStringExtra("course_name");
            fragment = ContactListFragment2.newInstance(choiceMode,
                    selectedIdsIn, flags, filterIds, mCourseName, mContactId);
        } else if (3 == type) {
            fragment = SearchFragment.newFragment(choiceMode,
                    selectedIdsIn, flags, filterIds);
        }else if (1 == type) {
            String title = intent.getStringExtra("title");
            fragment = SchoolListFragment2.newInstance(choiceMode,
                    selectedIdsIn, flags, filterIds, title);
        }else if (2 == type) {
            fragment = ContactSearchFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds);

        }else if (5 == type) {
            String organizationId = intent.getStringExtra("to_org_id");
            String contactId = intent.getStringExtra("parent_contact_id");
            String title = intent.getStringExtra("title");
            fragment = SelectionSubmitFragment.newInstance(choiceMode,
                    selectedIdsIn, flags, filterIds, organizationId, contactId, title);
        } else if (6 == type) {
            String organizationId = intent.getStringExtra("to_org_id");
            fragment = OrgSubmitFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds,
                    organizationId);
        } else if (7 == type) {
            fragment = SystemManagerSelectFragment.newInstance(choiceMode, selectedIdsIn, flags,
                    filterIds, count);
        }else if (isFromAreaInfo) {
            final String requestType = intent.getStringExtra("request_type");
            String parentAreaId = intent.getStringExtra("parent_area_id");
            fragment = ManagerSubmitFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds,
                    count, requestType, parentAreaId);
        }else if (isFromManagerList) {
            final String parentAreaId = intent.getStringExtra("organization_id");
            final boolean supportServer = intent.getBooleanExtra("support_server", true);
            fragment = ManagerSelectFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds,
                    parentAreaId, count, supportServer);
        }else if ((32 == flags)) {
            fragment = CustomerListFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds);
        }else if (((2 == flags) && !intent.getBooleanExtra("in_groups", false))) {
            final boolean submit = intent.getBooleanExtra("submit", false);
            String rootOrgId = intent.getStringExtra("organization_id");
            final boolean queryGroups = intent.getBooleanExtra("query_sub_organization", false);
            final String title = intent.getStringExtra("title");
            final boolean supportCompany = intent.getBooleanExtra("can_select_company", false);
            final boolean excludeUnassignedOrg = intent.getBooleanExtra("exclude_unassigned_org", false);
            // Type 8 reaches this point because the type checks above stop at 7.
            if (type == 8) {
                final String orgId = intent.getStringExtra("to_org_id");
                fragment = OrgListFragment.newInstance(flags, filterIds, orgId);
            } else {
                fragment = OrgSelectFragment.newInstance(choiceMode,
                        selectedIdsIn, flags, filterIds, submit, rootOrgId, queryGroups, title, supportCompany,excludeUnassignedOrg);
            }
        }else {
            // Defaults to true when the intent never set exclude_my_self.
            final boolean excludeMySelf = intent.getBooleanExtra("exclude_my_self", true);
            fragment = SelectListFragment.newInstance(choiceMode, selectedIdsIn, flags, filterIds, excludeMySelf);

            // Only this default branch applies the title through withTitle, and only when one was
            // given. The other branches either pass the title to their factory or do not read it.
            String title = intent.getStringExtra("title");
            if (title != null) {
                SelectListFragment.withTitle(fragment, title);
            }
        }

        // The overrides below go into the arguments Bundle the chosen factory created. Each key is
        // written only when the intent carries it, so a missing key leaves whatever the factory
        // stored.
        final Bundle bundle = fragment.getArguments();
        if (intent.hasExtra("can_select_all")) {
            bundle.putBoolean("can_select_all",
                    intent.getBooleanExtra("can_select_all", false));
        }
        if (intent.hasExtra("select_type")) {
            bundle.putString("select_type", intent.getStringExtra("select_type"));
        }

        // buildTitledNoIndexIntent is the builder here that sets showIndex, and it sets it to
        // false.
        if (intent.hasExtra("showIndex")) {
            bundle.putBoolean("showIndex", intent.getBooleanExtra("showIndex", true));
        }

        return fragment;
    }
    
    public static Intent buildMembersIntent(Context context) {
        // A get_flags value of exactly 32 routes to CustomerListFragment.
        return newBaseIntent(context)
                .putExtra("get_flags", 32);
    }
    
    public static Intent buildTitledNoIndexIntent(Context context, String title) {
        // Single-choice intent with flags 386 and no type. The default SelectListFragment gets the
        // title through withTitle and showIndex false through the copied arguments.
        return new Intent(context,
                SelectContactList.class).putExtra(
                        "choice_mode", 1).
                        putExtra("title", title).
                        putExtra("showIndex", false)
                        .putExtra("get_flags", 386);
    }
    
    public static Intent buildServerIntent(Context context, String []filterIds, String parentAreaId, int count) {
        // Reuses the counted-filter intent but writes over get_flags with 1 and support_server
        // with true, so ManagerSelectFragment receives supportServer true.
        return buildCountedFilterIntent(context, filterIds, parentAreaId, count)
                .putExtra("get_flags", 1)
                .putExtra("support_server", true);
    }
    
    public static Intent buildFlaggedSelectAllIntent(Context context, String[] selectedIds, String[] filterIds) {
        // Select-all intent with 0x10000 ORed into the company-dependent flags: 3843 | 0x10000 =
        // 69379 for university companies, 1795 | 0x10000 = 67331 otherwise. With no type set, it
        // reaches the default SelectListFragment.
        return buildSelectAllIntent(context, selectedIds, filterIds)
                .putExtra(
                "get_flags",
                (ContactManager.isUniversityCompany(context) ? 3843 : 1795) | 0x10000);
    }

    /**
     * Single-choice starting point that many builders extend. createFragmentFromIntent also
     * assumes choice_mode 1 when the extra is absent.
     */
    private static Intent newBaseIntent(Context context) {
        return new Intent(context, SelectContactList.class).putExtra("choice_mode", 1);
    }

    /**
     * Protected so that subclasses can install a different fragment; SelectContactOrGroupList
     * overrides it.
     */
    protected void initContent() {
        setContentView(R.layout.content_frame);
        // On recreation the restored fragment is kept and no fresh one is built from the intent.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
            return;
        }
        final Fragment fragment = createFragmentFromIntent(getIntent());
        // replace clears anything already in content_frame, and commit schedules the transaction
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
    
    /**
     * Finishes with RESULT_OK through the String overload of buildResultIntent, so the caller must
     * read selected_ids_out as a String.
     */
    public final void finishWithResult(String result) {
        setResult(RESULT_OK, buildResultIntent(result));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which restores any saved fragments, so the content_frame
        // check in initContent can see them.
        initContent();
    }
}
