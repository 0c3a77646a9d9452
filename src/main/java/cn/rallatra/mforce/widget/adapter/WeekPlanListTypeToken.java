/*
 * Captures the generic type List<ScheduleEvent> for Gson, which a plain class literal cannot
 * express because of erasure.
 */
package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import cn.rallatra.mforce.logic.transport.data.ScheduleEvent;

final class WeekPlanListTypeToken extends TypeToken<List<ScheduleEvent>>
{
}
