/*
 * Shows a teacher's contact page on top of the organisation contact fragment. addContactProps adds
 * the organisation rows, then one comma-joined row of the teacher's classes and one of courses,
 * then the stored properties. For users with role 12 or 13, addAllProps sets showDetails before
 * calling the base method, and both mobile hooks skip their rows when it is false. After a contact
 * loads, up to two SocialMediaView widgets are added, each at most once per view, when their app
 * records exist. onDestroyView releases them.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.fragment.ContactOrgInfoFragment;
import cn.rallatra.mforce.ui.view.SocialMediaView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class TeacherInfoFragment extends ContactOrgInfoFragment {

    /**
     * Role read in onActivityCreated. Only roles 12 and 13 have mobile visibility checked.
     */
    private int currentRole;

    private SocialMediaView socialMediaView;
    private SocialMediaView vcardMediaView;
    private LinearLayout socialContainer;
    private boolean socialLoaded = false;
    private boolean vcardLoaded = false;
    /**
     * Starts true, so users with other roles always see mobile rows. For roles 12 and 13 it is
     * recomputed on each addAllProps call.
     */
    private boolean showDetails = true;

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_info_view;
    }

    @Override
    protected void addMobileProp(LayoutInflater infl, Contact contact) {
        if (showDetails) {
            super.addMobileProp(infl, contact);
        }
    }

    @Override
    protected void addContactProps(LayoutInflater infl, Contact contact,
            String personName) {
        // Collects the type-11 relations of this person and joins their class names and course
        // names with a full-width comma, each value listed once. Example: (A, "Math,Art"), (A,
        // "Math") and (B, no courses) give classes "A，B" and courses "Math，Art".
        addOrgRows(infl, personName);

        ArrayList<RelationInfo> relations = ContactRelation.findRelationItems(
                getActivity(), personName, UserInfo.getInstance().getUserId(),
                11);
        if (relations != null && !relations.isEmpty()) {
            StringBuilder classBuilder = new StringBuilder();
            StringBuilder courseBuilder = new StringBuilder();
            ArrayList<String> classHistory = new ArrayList<String>();
            ArrayList<String> courseHistory = new ArrayList<String>();
            for (RelationInfo relation : relations) {
                String className = relation.getOrgName();
                String courseName = relation.getInfo();
                // Relations with neither a class nor a course are skipped entirely.
                if (StringUtil.isEmpty(className)
                        && StringUtil.isEmpty(courseName)) {
                    continue;
                }
                if (!classHistory.contains(className)) {
                    classBuilder.append(className).append("\uff0c");// 中文逗号
                    classHistory.add(className);
                }
                // One relation's course field may hold several courses separated by ASCII commas.
                // Duplicates are removed across all relations.
                String[] crs = StringUtil.isEmpty(courseName) ? new String[0]
                        : courseName.split(",");
                for (String c : crs) {
                    if (!StringUtil.isEmpty(c) && !courseHistory.contains(c)) {
                        courseBuilder.append(c).append("\uff0c");
                        courseHistory.add(c);
                    }
                }
            }
            // Removes the trailing separator left by the last append.
            if (classBuilder.length() > 1) {
                classBuilder.deleteCharAt(classBuilder.length() - 1);
            }
            if (courseBuilder.length() > 1) {
                courseBuilder.deleteCharAt(courseBuilder.length() - 1);
            }
            relations.clear();
            final int p = R.layout.pref_item_multi_lines;
            addPropItem(infl, getString(R.string.teacher_info_class_name),
                    classBuilder.toString(), p, -200);
            addPropItem(infl, getString(R.string.teacher_info_course_name),
                    courseBuilder.toString(), p, -201);
        }

        // The remaining rows come from the stored properties of personName. That list is emptied
        // once it has been added.
        ArrayList<ContactProperty> props = queryProps(personName);
        addAllProps(infl, contact, props);
        if (props != null) {
            props.clear();
        }
    }

    @Override
    protected void addAllProps(LayoutInflater infl, Contact contact,
            ArrayList<ContactProperty> props) {
        if (currentRole == 12
                || currentRole == 13) {
            Context context = getActivity();
            String uid = UserInfo.getInstance().getUserId();
            showDetails = ContactRelation.hasOrgParentWithRelation(context, uid,
                    "2", uid);
            if (!showDetails) {
                showDetails = "TRUE".equalsIgnoreCase(ContactProperty
                        .getValue(context, contact.getContactId(),
                                "o_mobilePublic", uid));
            }
        }
        super.addAllProps(infl, contact, props);
    }

    @Override
    protected void addMobileProps(LayoutInflater infl,
            ArrayList<ContactProperty> props) {
        if (showDetails) {
            super.addMobileProps(infl, props);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        Intent intent;
        switch (v.getId()) {
        case R.id.title_right_btn:
            // Does nothing without a contact id. Otherwise it builds the person info with property
            // types 11 and 2 and opens the teacher editor with request code 0.
            String cid = getContactId();
            if (!StringUtil.isEmpty(cid)) {
                ArrayList<Integer> props = new ArrayList<Integer>();
                props.add(Integer.valueOf(11));
                props.add(Integer.valueOf(2));
                PersonInfo person = ContactManager.buildContactInfo(
                        getActivity(), cid, UserInfo.getInstance().getUserId(),
                        props);
                intent = EditTeacher.createIntent(context, person);
                startActivityForResult(intent,
                        0);
            }
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    protected void onContactLoaded(Contact contact, boolean hasLocal) {
        super.onContactLoaded(contact, hasLocal);

        // Each widget is added once per view and only when the app record for its key exists for
        // the current user. The flags are set before the null checks, so missing records are not
        // looked up again until the view is recreated.
        if (contact != null && !socialLoaded) {
            Context context = getActivity();
            AppRecord app = AppRecord.load(context, "818181", UserInfo
                    .getInstance().getUserId());
            socialLoaded = true;
            if (app != null) {
                String cid = contact.getContactId();
                String contactName = contact.getName();
                final LayoutInflater inflater = getInflater();
                View socialView = inflater.inflate(R.layout.social_media_view,
                        socialContainer, false);
                socialMediaView = (SocialMediaView) socialView;
                // The same social_media_view layout serves both widgets. They differ only in the
                // default icon, the keys, the title string and the last bind argument, which is 0
                // here and 1 for the second.
                View v = socialView.findViewById(R.id.default_icon);
                v.setBackgroundResource(R.drawable.social_default);
                socialMediaView
                        .bind(cid, getLoaderManager(), UserInfo.getInstance()
                                .getUserId(), contactName, "818181", "8181812",
                                getString(R.string.widget_social_tip_title), 0);
                socialContainer.addView(socialView);
            }
        }
        if (contact != null && !vcardLoaded) {
            Context context = getActivity();
            AppRecord app = AppRecord.load(context, "919191", UserInfo
                    .getInstance().getUserId());
            vcardLoaded = true;
            if (app != null) {
                String cid = contact.getContactId();
                String contactName = contact.getName();
                final LayoutInflater inflater = getInflater();
                View socialView = inflater.inflate(R.layout.social_media_view,
                        socialContainer, false);
                View v = socialView.findViewById(R.id.default_icon);
                v.setBackgroundResource(R.drawable.icon_vc_detail);
                vcardMediaView = (SocialMediaView) socialView;
                vcardMediaView.bind(cid, getLoaderManager(), UserInfo
                        .getInstance().getUserId(), contactName, "919191",
                        "9191912",
                        getString(R.string.widget_v_title_title), 1);
                socialContainer.addView(socialView);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialContainer = (LinearLayout) view.findViewById(R.id.social_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Context context = getActivity();
        UserInfo.getInstance().getUserId();
        currentRole = UserManager.getUserRole();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (socialMediaView != null) {
            socialMediaView.release(getLoaderManager());
        }
        if (vcardMediaView != null) {
            vcardMediaView.release(getLoaderManager());
        }
        socialLoaded = false;
        vcardLoaded = false;
    }

}
