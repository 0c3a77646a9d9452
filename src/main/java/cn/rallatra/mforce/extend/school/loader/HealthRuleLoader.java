package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.QueryParams;
import cn.rallatra.mforce.logic.db.PictureUris;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.db.ProductRelation;

import java.util.ArrayList;

/**
 * Loads the health products of one app (the products related to the app, ProductRelation) as
 * rows of the health product list: classId holds the product id and subjectId its name; label
 * and data set stay empty for the widget to fill. Null when the app has no product. The list is
 * the same for every student (contactId) and mode (editable); the widget matches the student's
 * recorded rows to it. Reloads when products change.
 */
public final class HealthRuleLoader extends ObservedLoader<ArrayList<QueryParams>> {
	private final String userId;
	private final String appId;

	public HealthRuleLoader(Context context, String userId, String appId, String contactId,
			boolean editable) {
		// Only changes under PictureUris reload the list; changes to the student's records do not.
		super(context, PictureUris.uri);
		this.userId = userId;
		this.appId = appId;
	}

	@Override
	public ArrayList<QueryParams> loadInBackground() {
		Context context = getContext();
		// The app id goes in as a one-element array of app ids.
		ArrayList<String> ids = ProductRelation.findProductIds(context, userId,
				new String[] { appId });
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		ArrayList<ProductInfo> products = ProductInfo.queryByIds(context, userId,
				ids.toArray(new String[ids.size()]));
		// Ids without a stored product give no row; if none is found, the result is null, as when
		// there is no relation.
		if (products == null || products.isEmpty()) {
			return null;
		}
		ArrayList<QueryParams> rows = new ArrayList<QueryParams>();
		for (ProductInfo product : products) {
			QueryParams row = new QueryParams();
			// Here classId and subjectId carry product fields, not a school class or subject.
			row.setClassId(product.getInfoId());
			row.setSubjectId(product.getName());
			rows.add(row);
		}
		return rows;
	}
}
