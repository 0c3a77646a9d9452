package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.logic.db.HqcUris;
import cn.rallatra.mforce.logic.db.KeyValue;

/**
 * Loads one cached report card: the ScoreInfo that GradeManager stored in the key-value table
 * under key for the user. Null when nothing is cached or the value does not parse. Reloads when
 * the key-value table changes.
 */
public final class SingleGroupLoader extends ObservedLoader<ScoreInfo> {
	private final String userId;
	private final String key;

	public SingleGroupLoader(Context context, String userId, String key) {
		super(context, HqcUris.hqcUri);
		this.userId = userId;
		this.key = key;
	}

	@Override
	public ScoreInfo loadInBackground() {
		KeyValue keyValue = KeyValue.findByKey(getContext(), userId, key);
		if (keyValue == null || StringUtil.isEmpty(keyValue.getValue())) {
			return null;
		}
		return ScoreInfo.parseScore(keyValue.getValue());
	}
}
