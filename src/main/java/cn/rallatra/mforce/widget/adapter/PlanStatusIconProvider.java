/*
 * Sets a plan card's title and icon from the host's app info message, and does nothing when there
 * is none. The first supplement entry of type "to" whose status is not "0" gives the title. The
 * icon uses the pressed or closed set when status is "7" and the normal set otherwise. Within a
 * set, extension "2" picks the month icon, "1" the week icon, and any other value the weekday of
 * the first started schedule item.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Iterator;
import java.util.List;

public class PlanStatusIconProvider extends ContactCard {
    @Override
    protected final boolean isIconClickable() {
        return false;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();
        MqttMessage appInfo = host.getAppInfo();
        if (appInfo != null) {
            String extension = appInfo.getExtension();
            String status = appInfo.getStatus();
            List supplementList = appInfo.getSupplementList();
            if (supplementList != null) {
                if (!supplementList.isEmpty()) {
                    Iterator it = supplementList.iterator();
                    while (it.hasNext()) {
                        ContactUser contactUser = (ContactUser) it.next();
                        // Entries of other types or with status "0" are skipped; the loop stops at
                        // the first match.
                        if ("to".equals(contactUser.getType())) {
                            if (!"0".equals(contactUser.getStatus())) {
                                setTitle(contactUser.getUserName());
                                break;
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
            // Default when no branch below replaces it: status "7" with extension "3" and no times
            // still ends with this normal week icon.
            int i = R.drawable.ic_week_plan_normal;
            List times = appInfo.getTimes();
            String valueOf;
            String setTime;
            // Any status other than "7", including null, takes the normal icon branch.
            if ("7".equals(status)) {
                valueOf = String.valueOf(2);
                if (valueOf.equals(extension)) {
                    i = R.drawable.ic_month_plan_pressed;
                } else {
                    valueOf = String.valueOf(1);
                    if (valueOf.equals(extension)) {
                        i = R.drawable.ic_week_plan_pressed;
                    } else if (times != null && !times.isEmpty()) {
                        Iterator it2 = times.iterator();
                        while (it2.hasNext()) {
                            ScheduleItem scheduleItem = (ScheduleItem) it2.next();
                            if ("1".equals(scheduleItem.getStatus()) && "start".equals(scheduleItem.getType())) {
                                setTime = scheduleItem.getSetTime();
                                host.getContext();
                                i = PlanListWidget.planDayClosedIcons[PlanListWidget.getWeekdayIndex(setTime)];
                                break;
                            }
                        }
                    }
                }
            } else {
                valueOf = String.valueOf(2);
                if (valueOf.equals(extension)) {
                    i = R.drawable.ic_month_plan_normal;
                } else {
                    valueOf = String.valueOf(1);
                    if (valueOf.equals(extension)) {
                        i = R.drawable.ic_week_plan_normal;
                    } else if (times != null && !times.isEmpty()) {
                        Iterator it3 = times.iterator();
                        while (it3.hasNext()) {
                            ScheduleItem scheduleItem2 = (ScheduleItem) it3.next();
                            if ("1".equals(scheduleItem2.getStatus()) && "start".equals(scheduleItem2.getType())) {
                                setTime = scheduleItem2.getSetTime();
                                getHost().getContext();
                                i = PlanListWidget.planDayIcons[PlanListWidget.getWeekdayIndex(setTime)];
                                break;
                            }
                        }
                    }
                }
            }
            setIconResource(i);
        }
    }
}
